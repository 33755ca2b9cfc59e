// Stand-in for org.bukkit.event.inventory.InventoryType (no registry serves Paper).
package org.bukkit.event.inventory;

/** Kinds of inventories (only the kinds of their slots are used here). */
public enum InventoryType {
    ;

    /** Kinds of slots in a view. */
    public enum SlotType {
        RESULT, CONTAINER
    }
}
