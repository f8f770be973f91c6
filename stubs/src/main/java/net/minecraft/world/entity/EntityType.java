// Stand-in for Minecraft's EntityType (1.21), written from the hologram adapter's calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.ArmorStand;

public final class EntityType<T> {
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("ARMOR_STAND");

    private final String name;

    private EntityType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
