// Stand-in for org.bukkit.inventory.PlayerInventory (no registry serves Paper).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 boots, leggings, chestplate, helmet, 40 off hand. */
public class PlayerInventory extends Inventory {

    private static final int ARMOR = 36;
    private static final int OFF_HAND = 40;
    private int held;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, Component.text("Inventory"));
    }

    @Override
    protected int storageSize() {
        return ARMOR;
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        this.held = slot;
    }

    /** The held stack itself (changes to it change the slot), or air when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    /** Boots, leggings, chestplate, helmet; empty pieces are null. */
    public ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[4];
        for (int piece = 0; piece < 4; piece++) {
            armor[piece] = getItem(ARMOR + piece);
        }
        return armor;
    }

    public void setArmorContents(ItemStack[] armor) {
        for (int piece = 0; piece < 4; piece++) {
            setItem(ARMOR + piece, armor[piece]);
        }
    }
}
