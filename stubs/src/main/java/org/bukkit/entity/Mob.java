// Stand-in for org.bukkit.entity.Mob (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A mob: it can have a target and be made unaware (no AI). */
public class Mob extends LivingEntity {

    private LivingEntity target;
    private boolean aware = true;

    public Mob(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    public LivingEntity getTarget() {
        return target;
    }

    /**
     * Only stored; on Paper an unaware mob stops its AI.
     */
    public void setAware(boolean aware) {
        this.aware = aware;
    }
}
