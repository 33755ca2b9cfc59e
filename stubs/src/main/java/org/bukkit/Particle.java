// Stand-in for org.bukkit.Particle (no registry serves Paper).
package org.bukkit;

import java.util.Locale;

/** A particle type; only the ones the plugins' examples use. */
public enum Particle implements Keyed {
    ANGRY_VILLAGER, CLOUD, CRIT, DUST, ENCHANT, END_ROD, EXPLOSION, FLAME, HAPPY_VILLAGER, HEART, LARGE_SMOKE,
    NOTE, PORTAL, SMOKE, SOUL_FIRE_FLAME, SWEEP_ATTACK, TOTEM_OF_UNDYING, WITCH;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
