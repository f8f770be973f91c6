// Stand-in for CraftBukkit's CraftEntity (Paper 1.21): an entity with a type, a place and an id.
package org.bukkit.craftbukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Holds an entity's type, id and place, and copies the location both on the way in and on the way
 * out, so changing a caller's Location never moves the entity.
 */
public class CraftEntity implements Entity {
    private final EntityType type;
    private final UUID uuid;
    private volatile Location location;
    private volatile boolean invulnerable;

    public CraftEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected CraftEntity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override
    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /** Moves the entity without firing any event. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }
}
