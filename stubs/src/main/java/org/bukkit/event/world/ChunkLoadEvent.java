// Stand-in for the Bukkit API's ChunkLoadEvent (Paper 1.21), written from the plugin's calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Lacks Bukkit's isNewChunk, so handlers cannot tell fresh chunks here.
 */
public class ChunkLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public World getWorld() {
        return chunk.getWorld();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
