// Stand-in for the Bukkit API's Chunk (Paper 1.21), written from the plugin's calls.
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    /** x and z are chunk coordinates (block coordinate >> 4). */
    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
