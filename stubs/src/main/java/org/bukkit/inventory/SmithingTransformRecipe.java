// Stand-in for org.bukkit.inventory.SmithingTransformRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A smithing recipe that also takes a template. */
public class SmithingTransformRecipe extends SmithingRecipe {

    private final RecipeChoice template;

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template, RecipeChoice base,
            RecipeChoice addition) {
        super(key, result, base, addition);
        this.template = template;
    }
}
