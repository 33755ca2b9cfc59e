// Stand-in for org.bukkit.event.inventory.PrepareItemCraftEvent (no registry serves Paper).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

/** The crafting grid changed: its result is about to be shown. */
public class PrepareItemCraftEvent extends InventoryEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final CraftingInventory matrix;

    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view, boolean isRepair) {
        super(view);
        this.matrix = what;
    }

    @Override
    public CraftingInventory getInventory() {
        return matrix;
    }

    /** The recipe the grid matches, or null. */
    public Recipe getRecipe() {
        return matrix.getRecipe();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
