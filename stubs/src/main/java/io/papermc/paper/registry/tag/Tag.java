// Stand-in for io.papermc.paper.registry.tag.Tag (no registry serves Paper).
package io.papermc.paper.registry.tag;

import io.papermc.paper.registry.set.RegistryKeySet;

import org.bukkit.Keyed;

/** The keys a tag holds. */
public interface Tag<T extends Keyed> extends RegistryKeySet<T> {
}
