// Stand-in for the Bukkit API's PlayerMoveEvent (Paper 1.21), written from the plugin's calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit's, not cancellable, and from and to cannot be reset.
 */
public class PlayerMoveEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Location from;
    private final Location to;

    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
        this.from = from;
        this.to = to;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
