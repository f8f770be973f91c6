// Stand-in for the Bukkit API's EntityExplodeEvent (Paper 1.21), written from the plugin's calls.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityExplodeEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Entity entity;
    private final List<Block> blocks;

    public EntityExplodeEvent(Entity what, List<Block> blocks) {
        this.entity = what;
        this.blocks = blocks;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The live list: blocks a handler removes are spared. */
    public List<Block> blockList() {
        return blocks;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
