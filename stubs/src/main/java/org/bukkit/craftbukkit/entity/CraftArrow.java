// Stand-in for CraftBukkit's CraftArrow (Paper 1.21): an arrow that remembers who shot it.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public class CraftArrow extends CraftEntity implements Projectile {
    private final ProjectileSource shooter;

    public CraftArrow(ProjectileSource shooter, Location location) {
        super(EntityType.ARROW, location);
        this.shooter = shooter;
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }
}
