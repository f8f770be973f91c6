// Stand-in for the Bukkit API's Entity (Paper 1.21), written from the plugin's calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    EntityType getType();

    /** A copy; changing it does not move the entity. */
    Location getLocation();

    World getWorld();

    void setInvulnerable(boolean invulnerable);
}
