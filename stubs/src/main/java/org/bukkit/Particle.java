// Stand-in for org.bukkit.Particle (no registry serves Paper).
package org.bukkit;

import java.util.Locale;

/** A particle type; only the ones the plugins' examples use. */
public enum Particle implements Keyed {
    CLOUD, CRIT, FLAME, HAPPY_VILLAGER, HEART, LARGE_SMOKE, PORTAL, SWEEP_ATTACK;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
