// Stand-in for org.bukkit.inventory.InventoryView (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player has on screen: an inventory on top, the player's own below. */
public final class InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    /** The inventory a raw slot (top first, then bottom) belongs to; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        // Never throws; Bukkit nulls only -1 and -999, rejecting other out-of-range slots.
        return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : bottom;
    }

    /**
     * A raw slot as a slot of its own inventory. Below a menu the player's inventory shows its
     * storage (slots 9-35) first, then the hotbar (0-8).
     */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot >= 27 ? slot - 27 : slot + 9;
    }
}
