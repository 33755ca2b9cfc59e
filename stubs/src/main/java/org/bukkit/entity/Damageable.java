// Stand-in for org.bukkit.entity.Damageable (no registry serves Paper).
package org.bukkit.entity;

/** Something with health that can be hurt. */
public interface Damageable {

    void damage(double amount);

    void damage(double amount, Entity source);

    double getHealth();

    void setHealth(double health);
}
