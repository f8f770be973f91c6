// Stand-in for the Bukkit API's Skull block state (Paper 1.21), written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.CraftWorld;

public class Skull extends BlockState {
    private OfflinePlayer owner;

    public Skull(Block block, OfflinePlayer owner) {
        super(block);
        this.owner = owner;
    }

    public void setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean update() {
        if (!super.update()) {
            return false;
        }
        Block block = getBlock();
        ((CraftWorld) block.getWorld()).setSkullOwner(block.getX(), block.getY(), block.getZ(), owner);
        return true;
    }
}
