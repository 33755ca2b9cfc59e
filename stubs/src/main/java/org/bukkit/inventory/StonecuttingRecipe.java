// Stand-in for org.bukkit.inventory.StonecuttingRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

import stub.KeyedRecipe;

/** A stonecutter recipe: one input. */
public class StonecuttingRecipe extends KeyedRecipe {

    private final RecipeChoice input;

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        super(key, result);
        this.input = input;
    }
}
