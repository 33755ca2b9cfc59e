// Stand-in for org.bukkit.inventory.CraftingRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

import stub.KeyedRecipe;

/** A recipe of the crafting grid. */
public abstract class CraftingRecipe extends KeyedRecipe {

    private String group = "";

    protected CraftingRecipe(NamespacedKey key, ItemStack result) {
        super(key, result);
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
