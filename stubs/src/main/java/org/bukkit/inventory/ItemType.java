// Stand-in for org.bukkit.inventory.ItemType (no registry serves Paper).
package org.bukkit.inventory;

import org.bukkit.Keyed;

/** An item type; the plugins use it only as a type argument of registry keys. */
public interface ItemType extends Keyed {
}
