// Stand-in for org.bukkit.entity.Ageable (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** A mob that can be a baby. */
public class Ageable extends Mob {

    private boolean adult = true;

    public Ageable(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    public void setBaby() {
        adult = false;
    }

    public void setAdult() {
        adult = true;
    }
}
