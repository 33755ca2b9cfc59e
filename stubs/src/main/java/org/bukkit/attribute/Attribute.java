// Stand-in for org.bukkit.attribute.Attribute (no registry serves Paper).
package org.bukkit.attribute;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An entity attribute with its vanilla default value; only the attributes the plugins use. */
public enum Attribute implements Keyed {
    MAX_HEALTH(20), ATTACK_DAMAGE(2), MOVEMENT_SPEED(0.7), FOLLOW_RANGE(32), KNOCKBACK_RESISTANCE(0), ARMOR(0), SCALE(1);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
