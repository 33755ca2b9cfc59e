// Stand-in for io.papermc.paper.registry.event.WritableRegistry (no registry serves Paper).
package io.papermc.paper.registry.event;

import io.papermc.paper.registry.RegistryBuilder;
import io.papermc.paper.registry.TypedKey;

import java.util.function.Consumer;

/** A registry being composed, open to new entries. */
public interface WritableRegistry<T, B extends RegistryBuilder<T>> {

    /** Adds an entry under {@code key}, built by {@code value} on a fresh builder. */
    void register(TypedKey<T> key, Consumer<? super B> value);
}
