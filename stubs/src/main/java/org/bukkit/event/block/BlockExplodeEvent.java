// Stand-in for the Bukkit API's BlockExplodeEvent (Paper 1.21), written from the plugin's calls.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final List<Block> blocks;

    public BlockExplodeEvent(List<Block> blocks) {
        this.blocks = blocks;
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
