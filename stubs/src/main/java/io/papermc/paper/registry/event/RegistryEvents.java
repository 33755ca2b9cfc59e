// Stand-in for io.papermc.paper.registry.event.RegistryEvents (no registry serves Paper).
package io.papermc.paper.registry.event;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.registry.data.EnchantmentRegistryEntry;

import org.bukkit.enchantments.Enchantment;

/** The registries a bootstrapper can add to. */
public final class RegistryEvents {

    private static final LifecycleEventType<BootstrapContext,
            RegistryComposeEvent<Enchantment, EnchantmentRegistryEntry.Builder>> ENCHANTMENT_COMPOSE =
            new LifecycleEventType<>() {
            };

    /**
     * Only the enchantment registry exists in this stub, unlike Paper's RegistryEvents, which
     * offers many.
     */
    public static final RegistryEventProvider<Enchantment, EnchantmentRegistryEntry.Builder> ENCHANTMENT =
            () -> ENCHANTMENT_COMPOSE;

    private RegistryEvents() {
    }
}
