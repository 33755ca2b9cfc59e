// Stand-in for org.bukkit.inventory.meta.components.CustomModelDataComponent (no registry serves Paper).
package org.bukkit.inventory.meta.components;

import java.util.List;

/** The custom model data of an item: here, its strings. */
public interface CustomModelDataComponent {

    List<String> getStrings();

    void setStrings(List<String> strings);
}
