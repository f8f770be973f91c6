// Stand-in for Minecraft's ArmorStand (1.21), written from the hologram adapter's calls; it is never added to a level.
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ArmorStand {
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final UUID uuid = UUID.randomUUID();

    /**
     * Each flag is a separate named entry here, while Minecraft packs invisible into one shared
     * flags byte and small and marker into another. Both type and level are ignored.
     */
    public ArmorStand(EntityType<?> type, Level level) {
        entityData.define("name", null);
        entityData.define("name_visible", false);
        entityData.define("invisible", false);
        entityData.define("no_gravity", false);
        entityData.define("silent", false);
        entityData.define("small", false);
        entityData.define("marker", false);
    }

    /** Position, id and invulnerability are not kept: the packets the adapter builds carry what clients see. */
    public void setPos(double x, double y, double z) {
    }

    public void setId(int id) {
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setInvulnerable(boolean invulnerable) {
    }

    public void setCustomName(Component name) {
        entityData.set("name", name);
    }

    public void setCustomNameVisible(boolean visible) {
        entityData.set("name_visible", visible);
    }

    public void setInvisible(boolean invisible) {
        entityData.set("invisible", invisible);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set("no_gravity", noGravity);
    }

    public void setSilent(boolean silent) {
        entityData.set("silent", silent);
    }

    public void setSmall(boolean small) {
        entityData.set("small", small);
    }

    public void setMarker(boolean marker) {
        entityData.set("marker", marker);
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }
}
