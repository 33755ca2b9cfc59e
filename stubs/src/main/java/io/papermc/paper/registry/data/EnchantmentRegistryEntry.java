// Stand-in for io.papermc.paper.registry.data.EnchantmentRegistryEntry (no registry serves Paper).
package io.papermc.paper.registry.data;

import io.papermc.paper.registry.RegistryBuilder;
import io.papermc.paper.registry.set.RegistryKeySet;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemType;

/** The data of an enchantment in the registry. */
public interface EnchantmentRegistryEntry {

    /** Fills in a new enchantment during the registry's compose. */
    interface Builder extends EnchantmentRegistryEntry, RegistryBuilder<Enchantment> {

        Builder description(Component description);

        Builder supportedItems(RegistryKeySet<ItemType> supportedItems);

        Builder primaryItems(RegistryKeySet<ItemType> primaryItems);

        Builder maxLevel(int maxLevel);

        Builder anvilCost(int anvilCost);

        Builder weight(int weight);

        Builder minimumCost(EnchantmentCost minimumCost);

        Builder maximumCost(EnchantmentCost maximumCost);

        Builder activeSlots(EquipmentSlotGroup... activeSlots);

        Builder exclusiveWith(RegistryKeySet<Enchantment> exclusiveWith);
    }

    /** Enchanting-table cost: a base plus an amount per level. */
    record EnchantmentCost(int baseCost, int additionalPerLevelCost) {

        public static EnchantmentCost of(int baseCost, int additionalPerLevelCost) {
            return new EnchantmentCost(baseCost, additionalPerLevelCost);
        }
    }
}
