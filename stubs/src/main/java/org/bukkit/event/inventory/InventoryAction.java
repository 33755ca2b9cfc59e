// Stand-in for org.bukkit.event.inventory.InventoryAction (no registry serves Paper).
package org.bukkit.event.inventory;

/** What a click would do to the items, if not cancelled. */
public enum InventoryAction {
    PICKUP_ALL, PICKUP_HALF, MOVE_TO_OTHER_INVENTORY
}
