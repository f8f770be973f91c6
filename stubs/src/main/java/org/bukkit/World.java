// Stand-in for the Bukkit API's World interface (Paper 1.21), written from the plugin's calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Environment getEnvironment();

    int getMinHeight();

    /** Exclusive: the highest block sits at getMaxHeight() - 1. */
    int getMaxHeight();

    Block getBlockAt(int x, int y, int z);

    default Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    Chunk getChunkAt(int x, int z);

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    void dropItemNaturally(Location location, ItemStack item);

    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
