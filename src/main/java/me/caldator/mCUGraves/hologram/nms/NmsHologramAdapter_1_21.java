/*
 * Shows hologram lines to single clients as invisible, small marker armor stands named with the
 * line text, sent as packets without adding any entity to the world. The public no-arg instance
 * serves as a prototype whose createInstance gives instances with a base entity id. updateLines
 * computes one Line per text with ids counting up from that base, and sendSpawn and sendDestroy
 * both read that list. Each spawn sends an add-entity packet and then a metadata packet carrying
 * the name and flags.
 */
package me.caldator.mCUGraves.hologram.nms;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;

public final class NmsHologramAdapter_1_21 implements HologramNmsAdapter {
    private final int baseEntityId;
    /**
     * Replaced whole by updateLines, so a destroy sent after an update refers to the new ids.
     */
    private List<Line> lines = new ArrayList<>();

    public NmsHologramAdapter_1_21() {
        this.baseEntityId = 0;
    }

    private NmsHologramAdapter_1_21(int baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public HologramNmsAdapter createInstance(int baseEntityId) {
        return new NmsHologramAdapter_1_21(baseEntityId);
    }

    @Override
    public void updateLines(List<String> lines, Location baseLocation, double height, double spacing) {
        List<Line> updated = new ArrayList<>();
        // The first line sits highest and each later one is spacing lower, so the last sits at
        // height: 3 lines with height 1.6 and spacing 0.25 give Y offsets 2.1, 1.85 and 1.6. With
        // no lines, max keeps startY at height and the loop runs zero times.
        double startY = height + Math.max(0, lines.size() - 1) * spacing;
        for (int i = 0; i < lines.size(); i++) {
            // The 0.5 offsets center each line over the block.
            Location lineLocation = baseLocation.clone().add(0.5, startY - i * spacing, 0.5);
            // Line i takes entity id baseEntityId + i.
            updated.add(new Line(baseEntityId + i, lineLocation, lines.get(i)));
        }
        this.lines = updated;
    }

    @Override
    public void sendSpawn(Player player) {
        for (Line line : lines) {
            // The add packet must come first, because the metadata packet targets an entity id the
            // client must already know.
            sendAddEntity(player, line);
            sendMetadata(player, line);
        }
    }

    @Override
    public void sendDestroy(Player player) {
        // With no lines there are no ids to remove, so no packet is sent.
        if (lines.isEmpty()) {
            return;
        }
        int[] ids = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            ids[i] = lines.get(i).entityId;
        }
        sendPacket(player, new ClientboundRemoveEntitiesPacket(ids));
    }

    private void sendAddEntity(Player player, Line line) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        ServerLevel level = ((CraftWorld) line.location.getWorld()).getHandle();
        // The stand is built only to supply values for the packet; here only its UUID is used.
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.setPos(line.location.getX(), line.location.getY(), line.location.getZ());
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setMarker(true);
        stand.setSmall(true);
        stand.setCustomNameVisible(true);
        stand.setCustomName(Component.literal(line.text));
        stand.setSilent(true);
        stand.setInvulnerable(true);
        stand.setId(line.entityId);
        // Arguments: id, UUID, position, zero pitch and yaw, armor stand type, data 0, zero
        // velocity and zero head yaw.
        Packet<?> packet = new ClientboundAddEntityPacket(
                line.entityId,
                stand.getUUID(),
                line.location.getX(),
                line.location.getY(),
                line.location.getZ(),
                0.0f,
                0.0f,
                EntityType.ARMOR_STAND,
                0,
                Vec3.ZERO,
                0.0
        );
        sendPacket(serverPlayer, packet);
    }

    private void sendMetadata(Player player, Line line) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        ServerLevel level = ((CraftWorld) line.location.getWorld()).getHandle();
        // Built again with the same settings so its data holds the name, invisibility, marker and
        // small flags.
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.setPos(line.location.getX(), line.location.getY(), line.location.getZ());
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setMarker(true);
        stand.setSmall(true);
        stand.setCustomNameVisible(true);
        stand.setCustomName(Component.literal(line.text));
        stand.setSilent(true);
        stand.setInvulnerable(true);
        stand.setId(line.entityId);
        Packet<?> packet = new ClientboundSetEntityDataPacket(
                line.entityId,
                stand.getEntityData().getNonDefaultValues()
        );
        sendPacket(serverPlayer, packet);
    }

    /**
     * Converts the Bukkit player to the server handle.
     */
    private void sendPacket(Player player, Packet<?> packet) {
        ((CraftPlayer) player).getHandle().connection.send(packet);
    }

    /**
     * Snapshot of one line: its entity id, world position and text.
     */
    private static final class Line {
        private final int entityId;
        private final Location location;
        private final String text;

        private Line(int entityId, Location location, String text) {
            this.entityId = entityId;
            this.location = location;
            this.text = text;
        }
    }

    private void sendPacket(ServerPlayer player, Packet<?> packet) {
        player.connection.send(packet);
    }
}
