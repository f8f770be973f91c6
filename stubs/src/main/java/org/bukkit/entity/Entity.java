// Stand-in for the Bukkit API's Entity (Paper 1.21), written from the plugin's calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    EntityType getType();

    /** A copy; changing it does not move the entity. */
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    String getName();

    void setInvulnerable(boolean invulnerable);

    boolean isInvulnerable();
}
