// Stand-in for io.papermc.paper.registry.RegistryBuilder (no registry serves Paper).
package io.papermc.paper.registry;

/** Builds one new entry of a registry. */
public interface RegistryBuilder<T> {
}
