// Stand-in for the Bukkit API's ProjectileSource (Paper 1.21): whatever can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
