// Stand-in for org.bukkit.inventory.CraftingRecipe (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A recipe of the crafting grid. */
public abstract class CraftingRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private String group = "";

    protected CraftingRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
