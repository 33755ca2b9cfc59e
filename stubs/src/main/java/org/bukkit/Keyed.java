// Stand-in for org.bukkit.Keyed (no registry serves Paper).
package org.bukkit;

import net.kyori.adventure.key.Key;

/** Something with a namespaced key. */
public interface Keyed extends net.kyori.adventure.key.Keyed {

    NamespacedKey getKey();

    @Override
    default Key key() {
        return getKey();
    }
}
