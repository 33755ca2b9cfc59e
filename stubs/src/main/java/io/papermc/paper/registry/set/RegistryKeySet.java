// Stand-in for io.papermc.paper.registry.set.RegistryKeySet (no registry serves Paper).
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.TypedKey;

import org.bukkit.Keyed;

/** A set of entries of one registry, given by their keys. */
public interface RegistryKeySet<T extends Keyed> extends Iterable<TypedKey<T>>, RegistrySet<T> {
}
