/*
 * Passes every player join and quit event straight to the hologram manager, which does all the
 * work; this listener holds no state and uses default priority for both handlers.
 */
package me.caldator.mCUGraves.listener;

import me.caldator.mCUGraves.hologram.HologramManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class HologramVisibilityListener implements Listener {

    private final HologramManager hologramManager;

    public HologramVisibilityListener(HologramManager hologramManager) {
        this.hologramManager = hologramManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        hologramManager.handlePlayerJoin(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        hologramManager.handlePlayerQuit(event.getPlayer());
    }
}
