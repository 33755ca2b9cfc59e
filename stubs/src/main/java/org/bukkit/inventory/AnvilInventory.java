// Stand-in for org.bukkit.inventory.AnvilInventory (no registry serves Paper).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** An anvil: slots 0 and 1 the inputs, slot 2 the result, and the level cost. */
public class AnvilInventory extends Inventory {

    private int repairCost;

    public AnvilInventory(InventoryHolder holder) {
        super(holder, 3, Component.text("Anvil"));
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int levels) {
        this.repairCost = levels;
    }
}
