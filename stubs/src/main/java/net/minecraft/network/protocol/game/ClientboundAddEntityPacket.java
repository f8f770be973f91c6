// Stand-in for Minecraft's ClientboundAddEntityPacket (1.21), written from the hologram adapter's calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.CraftWorld;

public final class ClientboundAddEntityPacket implements Packet<Object> {
    private final int id;
    private final double x;
    private final double y;
    private final double z;
    private final EntityType<?> type;

    /** The UUID, rotation, extra data and velocity are not kept: nothing in the stand-in reads them. */
    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                      EntityType<?> type, int data, Vec3 movement, double yHeadRot) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public double getX() {
        return x;
    }

    @Override
    public String toString() {
        return "add entity " + id + " " + type + " at " + CraftWorld.num(x) + " " + CraftWorld.num(y) + " "
                + CraftWorld.num(z);
    }
}
