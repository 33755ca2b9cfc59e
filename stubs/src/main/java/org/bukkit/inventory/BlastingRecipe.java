// Stand-in for org.bukkit.inventory.BlastingRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A blasting recipe. */
public class BlastingRecipe extends CookingRecipe<BlastingRecipe> {

    public BlastingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result, input, experience, cookingTime);
    }
}
