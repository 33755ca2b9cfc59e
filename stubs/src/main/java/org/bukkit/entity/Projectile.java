// Stand-in for org.bukkit.entity.Projectile (no registry serves Paper).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** An arrow, snowball or the like, with whoever shot it; nothing shoots in the stand-in, so no class builds one. */
public interface Projectile {

    ProjectileSource getShooter();
}
