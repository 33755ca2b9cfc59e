// Stand-in for org.bukkit.inventory.CraftingInventory (no registry serves Paper).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import stub.Recipes;

/** A crafting table: slot 0 the result, slots 1-9 the 3x3 grid. */
public class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryHolder holder) {
        super(holder, 10, Component.text("Crafting"));
    }

    /** The nine grid stacks, row by row; empty ones are null. */
    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        for (int cell = 0; cell < 9; cell++) {
            matrix[cell] = getItem(cell + 1);
        }
        return matrix;
    }

    public void setMatrix(ItemStack[] matrix) {
        for (int cell = 0; cell < 9; cell++) {
            setItem(cell + 1, matrix[cell]);
        }
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }

    /** The registered recipe the grid matches, or null. */
    public Recipe getRecipe() {
        return Recipes.match(getMatrix());
    }
}
