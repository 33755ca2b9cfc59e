// Stand-in for io.papermc.paper.registry.tag.TagKey (no registry serves Paper).
package io.papermc.paper.registry.tag;

import io.papermc.paper.registry.RegistryKey;

import net.kyori.adventure.key.Key;

/** The key of a tag (a named set of entries) in a given registry. */
public record TagKey<T>(RegistryKey<T> registryKey, Key key) {

    public static <T> TagKey<T> create(RegistryKey<T> registryKey, Key key) {
        return new TagKey<>(registryKey, key);
    }
}
