// Stand-in for the Bukkit API's BlockState (Paper 1.21), written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() {
        return block;
    }

    /** Writes the snapshot back; false, and nothing written, once the block is no longer of the snapshot's type. */
    public boolean update() {
        return block.getType() == type;
    }
}
