// Stand-in for Paper's enchantment registry builder (no registry serves Paper).
package io.papermc.paper.registry.data;

import io.papermc.paper.registry.TypedKey;
import io.papermc.paper.registry.set.RegistryKeySet;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemType;

/** Holds what a plugin's compose handler sets, as given (no value checks), and builds the enchantment. */
public final class PaperEnchantmentRegistryEntry implements EnchantmentRegistryEntry.Builder {

    private Component description;
    private RegistryKeySet<ItemType> supportedItems;
    private RegistryKeySet<ItemType> primaryItems;
    private int maxLevel;
    private int anvilCost;
    private int weight;
    private EnchantmentCost minimumCost;
    private EnchantmentCost maximumCost;
    private List<EquipmentSlotGroup> activeSlots = List.of();
    private RegistryKeySet<Enchantment> exclusiveWith;

    @Override
    public Builder description(Component description) {
        this.description = description;
        return this;
    }

    @Override
    public Builder supportedItems(RegistryKeySet<ItemType> supportedItems) {
        this.supportedItems = supportedItems;
        return this;
    }

    @Override
    public Builder primaryItems(RegistryKeySet<ItemType> primaryItems) {
        this.primaryItems = primaryItems;
        return this;
    }

    @Override
    public Builder maxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        return this;
    }

    @Override
    public Builder anvilCost(int anvilCost) {
        this.anvilCost = anvilCost;
        return this;
    }

    @Override
    public Builder weight(int weight) {
        this.weight = weight;
        return this;
    }

    @Override
    public Builder minimumCost(EnchantmentCost minimumCost) {
        this.minimumCost = minimumCost;
        return this;
    }

    @Override
    public Builder maximumCost(EnchantmentCost maximumCost) {
        this.maximumCost = maximumCost;
        return this;
    }

    @Override
    public Builder activeSlots(EquipmentSlotGroup... activeSlots) {
        this.activeSlots = List.of(activeSlots);
        return this;
    }

    @Override
    public Builder exclusiveWith(RegistryKeySet<Enchantment> exclusiveWith) {
        this.exclusiveWith = exclusiveWith;
        return this;
    }

    /** The enchantment under {@code key}; the stand-in's Enchantment keeps its description and top level. */
    public Enchantment build(TypedKey<Enchantment> key) {
        // Only the description and top level reach the enchantment; unset required values still
        // build here, where Paper's builder throws for a missing description, supported items or
        // costs.
        return new Enchantment(new NamespacedKey(key.key().namespace(), key.key().value()), description, maxLevel);
    }
}
