// Stand-in for org.bukkit.inventory.EntityEquipment (no registry serves Paper).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;

/** What a mob wears and holds, with the chance each piece drops at its death (vanilla 8.5%). */
public final class EntityEquipment {

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> chances = new EnumMap<>(EquipmentSlot.class);

    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = items.get(slot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        items.put(slot, item == null ? null : item.clone());
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        chances.put(slot, chance);
    }

    public ItemStack getHelmet() {
        return getItem(EquipmentSlot.HEAD);
    }

    public void setHelmet(ItemStack item) {
        setItem(EquipmentSlot.HEAD, item);
    }

    public void setChestplate(ItemStack item) {
        setItem(EquipmentSlot.CHEST, item);
    }

    public void setLeggings(ItemStack item) {
        setItem(EquipmentSlot.LEGS, item);
    }

    public void setBoots(ItemStack item) {
        setItem(EquipmentSlot.FEET, item);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(EquipmentSlot.HAND, item);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(EquipmentSlot.OFF_HAND, item);
    }

    public void setHelmetDropChance(float chance) {
        setDropChance(EquipmentSlot.HEAD, chance);
    }

    public void setChestplateDropChance(float chance) {
        setDropChance(EquipmentSlot.CHEST, chance);
    }

    public void setLeggingsDropChance(float chance) {
        setDropChance(EquipmentSlot.LEGS, chance);
    }

    public void setBootsDropChance(float chance) {
        setDropChance(EquipmentSlot.FEET, chance);
    }

    public void setItemInMainHandDropChance(float chance) {
        setDropChance(EquipmentSlot.HAND, chance);
    }

    public void setItemInOffHandDropChance(float chance) {
        setDropChance(EquipmentSlot.OFF_HAND, chance);
    }

    /** Stand-in: the pieces that drop at a death, each by its chance. */
    public List<ItemStack> rollDrops() {
        List<ItemStack> drops = new ArrayList<>();
        items.forEach((slot, item) -> {
            // Each non-air piece drops when a roll in [0, 1) falls under its slot's chance, so 1.0
            // always drops and 0 never does. Unlike the vanilla server, this roll ignores looting
            // and whether a player made the kill.
            if (item != null && !item.getType().isAir()
                    && ThreadLocalRandom.current().nextFloat() < chances.getOrDefault(slot, 0.085f)) {
                drops.add(item.clone());
            }
        });
        return drops;
    }
}
