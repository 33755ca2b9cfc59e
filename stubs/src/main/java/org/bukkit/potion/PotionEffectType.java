// Stand-in for org.bukkit.potion.PotionEffectType (no registry serves Paper).
package org.bukkit.potion;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A status effect type; only the effects the plugins and their examples use. */
public enum PotionEffectType implements Keyed {
    SPEED, SLOWNESS, HASTE, REGENERATION, POISON;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
