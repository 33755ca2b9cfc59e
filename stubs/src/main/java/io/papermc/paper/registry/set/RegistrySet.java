// Stand-in for io.papermc.paper.registry.set.RegistrySet (no registry serves Paper).
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;

/** A set of entries of one registry. */
public interface RegistrySet<T> {

    /** The given keys, in order. */
    static <T extends Keyed> RegistryKeySet<T> keySet(RegistryKey<T> registryKey, Iterable<? extends TypedKey<T>> keys) {
        List<TypedKey<T>> values = new ArrayList<>();
        keys.forEach(values::add);
        return values::iterator;
    }
}
