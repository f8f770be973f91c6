// Stand-in for Minecraft's Vec3 (1.21), written from the hologram adapter's calls.
package net.minecraft.world.phys;

/** Only ZERO is used, as a velocity nothing reads, so no coordinates are kept. */
public final class Vec3 {
    public static final Vec3 ZERO = new Vec3();

    private Vec3() {
    }
}
