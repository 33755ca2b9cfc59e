// Stand-in for io.papermc.paper.registry.TypedKey (no registry serves Paper).
package io.papermc.paper.registry;

import net.kyori.adventure.key.Key;

/** The key of an entry in a given registry. */
public record TypedKey<T>(Key key, RegistryKey<T> registryKey) {

    public static <T> TypedKey<T> create(RegistryKey<T> registryKey, Key key) {
        return new TypedKey<>(key, registryKey);
    }
}
