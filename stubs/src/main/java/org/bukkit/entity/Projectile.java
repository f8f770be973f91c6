// Stand-in for the Bukkit API's Projectile (Paper 1.21), written from the plugin's calls.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
