// Stand-in for org.bukkit.entity.LightningStrike (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A lightning bolt. */
public class LightningStrike extends Entity {

    public LightningStrike(Location location) {
        super(EntityType.LIGHTNING_BOLT, location, UUID.randomUUID());
    }
}
