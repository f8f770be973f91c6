package me.caldator.mCUGraves.util;

import java.util.Objects;

/**
 * The position of one block, used as the key of graves and holograms. Its string form names the
 * grave's section in graves.yml, so it must never contain the '.' of a config path.
 */
public final class LocationKey {

    private final String world;
    private final int x;
    private final int y;
    private final int z;

    public LocationKey(String world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getWorld() {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationKey other)) {
            return false;
        }
        return x == other.x && y == other.y && z == other.z && Objects.equals(world, other.world);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return world + "," + x + "," + y + "," + z;
    }
}
