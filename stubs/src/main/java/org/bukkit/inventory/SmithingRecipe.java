// Stand-in for org.bukkit.inventory.SmithingRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

import stub.KeyedRecipe;

/** A smithing table recipe: a base and an addition. */
public class SmithingRecipe extends KeyedRecipe {

    private final RecipeChoice base;
    private final RecipeChoice addition;

    public SmithingRecipe(NamespacedKey key, ItemStack result, RecipeChoice base, RecipeChoice addition) {
        super(key, result);
        this.base = base;
        this.addition = addition;
    }
}
