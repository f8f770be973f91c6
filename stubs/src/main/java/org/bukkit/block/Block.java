// Stand-in for the Bukkit API's Block (Paper 1.21), written from the plugin's calls: a position whose type lives in its world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;

public class Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public Block(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    /** A snapshot: a Skull for player heads, else a plain state. */
    public BlockState getState() {
        Material type = getType();
        if (type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD) {
            return new Skull(this, world.getSkullOwner(x, y, z));
        }
        return new BlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block other && world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }
}
