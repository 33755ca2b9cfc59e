// Stand-in for org.bukkit.entity.Projectile (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

/** An arrow, snowball or the like, with whoever shot it. */
public class Projectile extends Entity {

    private ProjectileSource shooter;

    public Projectile(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}
