/*
 * Forwards every chunk load to the hologram manager, passing the world, the chunk's X and Z chunk
 * coordinates and the grave manager's active graves at that moment.
 */
package me.caldator.mCUGraves.listener;

import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.hologram.HologramManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public final class ChunkLoadListener implements Listener {
    private final GraveManager graveManager;
    private final HologramManager hologramManager;

    public ChunkLoadListener(GraveManager graveManager, HologramManager hologramManager) {
        this.graveManager = graveManager;
        this.hologramManager = hologramManager;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Chunk coordinates, not block coordinates, are passed, and the active graves are fetched
        // fresh on each load.
        hologramManager.handleChunkLoad(event.getWorld(), event.getChunk().getX(), event.getChunk().getZ(), graveManager.getActiveGraves());
    }
}
