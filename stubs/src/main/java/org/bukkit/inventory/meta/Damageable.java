// Stand-in for org.bukkit.inventory.meta.Damageable (no registry serves Paper); every meta is one, as on Paper.
package org.bukkit.inventory.meta;

/** Wear of an item. */
public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);

    int getMaxDamage();

    void setMaxDamage(Integer max);
}
