// Stand-in for org.bukkit.inventory.CookingRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

import stub.KeyedRecipe;

/** A recipe of a furnace-like block: one input, experience, cooking time in ticks. */
public abstract class CookingRecipe<T extends CookingRecipe<T>> extends KeyedRecipe {

    private final RecipeChoice input;
    private final float experience;
    private final int cookingTime;

    protected CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience,
            int cookingTime) {
        super(key, result);
        this.input = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }
}
