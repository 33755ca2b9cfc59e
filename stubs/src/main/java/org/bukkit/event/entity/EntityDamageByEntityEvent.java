// Stand-in for org.bukkit.event.entity.EntityDamageByEntityEvent (no registry serves Paper).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Damage dealt by another entity (shares the handler list of {@link EntityDamageEvent}). */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) {
        super(damagee, cause, damage);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
