// Stand-in for org.bukkit.entity.LightningStrike (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A lightning bolt; {@code effect} ones do no harm. */
public class LightningStrike extends Entity {

    private final boolean effect;

    public LightningStrike(Location location, boolean effect) {
        super(EntityType.LIGHTNING_BOLT, location, UUID.randomUUID());
        this.effect = effect;
    }

    public boolean isEffect() {
        return effect;
    }
}
