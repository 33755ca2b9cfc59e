// Stand-in for io.papermc.paper.registry.RegistryKey (no registry serves Paper).
package io.papermc.paper.registry;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemType;

/** Names one of the server's registries. */
public final class RegistryKey<T> {

    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>();
    public static final RegistryKey<ItemType> ITEM = new RegistryKey<>();

    private RegistryKey() {
    }
}
