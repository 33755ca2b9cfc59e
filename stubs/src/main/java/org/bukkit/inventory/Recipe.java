// Stand-in for org.bukkit.inventory.Recipe (no registry serves Paper).
package org.bukkit.inventory;

/** A recipe: it makes a result. */
public interface Recipe {

    ItemStack getResult();
}
