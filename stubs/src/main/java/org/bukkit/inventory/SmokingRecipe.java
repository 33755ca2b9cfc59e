// Stand-in for org.bukkit.inventory.SmokingRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A smoking recipe. */
public class SmokingRecipe extends CookingRecipe<SmokingRecipe> {

    public SmokingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result, input, experience, cookingTime);
    }
}
