// Stand-in for org.bukkit.projectiles.ProjectileSource (no registry serves Paper).
package org.bukkit.projectiles;

/** Whatever shot a projectile. */
public interface ProjectileSource {
}
