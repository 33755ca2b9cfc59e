// Stand-in for io.papermc.paper.registry.event.RegistryComposeEvent (no registry serves Paper).
package io.papermc.paper.registry.event;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.registry.RegistryBuilder;
import io.papermc.paper.registry.tag.Tag;
import io.papermc.paper.registry.tag.TagKey;

import org.bukkit.Keyed;

/** Fired while a registry is being composed, before the server starts. */
public interface RegistryComposeEvent<T, B extends RegistryBuilder<T>> extends LifecycleEvent {

    WritableRegistry<T, B> registry();

    /** The tag of that key; at compose time tags are still empty. */
    <V extends Keyed> Tag<V> getOrCreateTag(TagKey<V> tagKey);
}
