// Stand-in for org.bukkit.NamespacedKey (no registry serves Paper).
package org.bukkit;

import net.kyori.adventure.key.Key;

/** A {@code namespace:key} pair. */
public final class NamespacedKey implements Key {

    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    /**
     * Any namespace and key are accepted unchecked, while Bukkit's constructor throws on invalid
     * characters.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** {@code ns:key} or {@code key} (namespace minecraft); null when not a valid key. */
    public static NamespacedKey fromString(String string) {
        // An empty string gives null here; Bukkit throws for empty input.
        String[] parts = string.split(":", 3);
        if (parts.length > 2) {
            return null;
        }
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : MINECRAFT;
        String key = parts[parts.length - 1];
        if (key.isEmpty() || !Key.parseableValue(key) || !Key.parseableNamespace(namespace)) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public String value() {
        return key;
    }

    @Override
    public String asString() {
        return namespace + ':' + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key that && namespace.equals(that.namespace()) && key.equals(that.value());
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
