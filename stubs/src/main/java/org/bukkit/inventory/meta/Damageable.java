// Stand-in for org.bukkit.inventory.meta.Damageable (no registry serves Paper).
package org.bukkit.inventory.meta;

/** Wear of an item. Every meta is one, as on Paper. */
public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);

    void setMaxDamage(Integer max);
}
