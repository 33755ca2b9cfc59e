// Stand-in for org.bukkit.enchantments.Enchantment (no registry serves Paper).
package org.bukkit.enchantments;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An enchantment: key, description and top level. Custom ones are built by the registry's compose. */
public class Enchantment implements Keyed {

    /** The vanilla enchantments the plugins and their examples name. */
    public static final List<Enchantment> VANILLA = List.of(
            vanilla("sharpness", 5), vanilla("looting", 3), vanilla("thorns", 3));

    private final NamespacedKey key;
    private final Component description;
    private final int maxLevel;

    public Enchantment(NamespacedKey key, Component description, int maxLevel) {
        this.key = key;
        this.description = description;
        this.maxLevel = maxLevel;
    }

    private static Enchantment vanilla(String name, int maxLevel) {
        return new Enchantment(NamespacedKey.minecraft(name), Component.translatable("enchantment.minecraft." + name),
                maxLevel);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Enchantment that && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
