// Stand-in for org.bukkit.inventory.InventoryHolder (no registry serves Paper).
package org.bukkit.inventory;

/** Whatever an inventory belongs to. */
public interface InventoryHolder {

    Inventory getInventory();
}
