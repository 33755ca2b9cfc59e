// Stand-in for io.papermc.paper.plugin.bootstrap.BootstrapContext (no registry serves Paper).
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.registry.data.EnchantmentRegistryEntry;
import io.papermc.paper.registry.data.PaperEnchantmentRegistryEntry;
import io.papermc.paper.registry.event.RegistryComposeEvent;
import io.papermc.paper.registry.event.RegistryEvents;
import io.papermc.paper.registry.event.WritableRegistry;
import io.papermc.paper.registry.tag.Tag;
import io.papermc.paper.registry.tag.TagKey;

import java.nio.file.Path;
import java.util.Collections;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.Keyed;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.plugin.PluginLogger;

import stub.SimpleRegistry;

/** What a plugin's bootstrapper is given: its logger, data directory and lifecycle handlers. */
public final class BootstrapContext implements LifecycleEventOwner {

    private final PluginMeta meta;
    private final Path dataDirectory;
    private final LifecycleEventManager<BootstrapContext> lifecycle = new LifecycleEventManager<>(this);

    public BootstrapContext(PluginMeta meta, Path dataDirectory) {
        this.meta = meta;
        this.dataDirectory = dataDirectory;
    }

    /** The plugin's logger, printing like its {@code getLogger()}. */
    public ComponentLogger getLogger() {
        PluginLogger.of(meta.getName());
        return ComponentLogger.logger(meta.getName());
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    @Override
    public PluginMeta getPluginMeta() {
        return meta;
    }

    public LifecycleEventManager<BootstrapContext> getLifecycleManager() {
        return lifecycle;
    }

    /**
     * Stand-in for the server composing the enchantment registry: runs this plugin's ENCHANTMENT
     * compose handlers; each entry they register goes into {@link Registry#ENCHANTMENT}.
     */
    public void composeEnchantments() {
        WritableRegistry<Enchantment, EnchantmentRegistryEntry.Builder> registry = (key, value) -> {
            PaperEnchantmentRegistryEntry builder = new PaperEnchantmentRegistryEntry();
            value.accept(builder);
            ((SimpleRegistry<Enchantment>) Registry.ENCHANTMENT).register(builder.build(key));
        };
        lifecycle.fire(RegistryEvents.ENCHANTMENT.compose(), new RegistryComposeEvent<>() {
            @Override
            public WritableRegistry<Enchantment, EnchantmentRegistryEntry.Builder> registry() {
                return registry;
            }

            @Override
            public <V extends Keyed> Tag<V> getOrCreateTag(TagKey<V> tagKey) {
                // Every tag comes back empty whatever its key, and nothing is created or
                // remembered; Paper's compose event hands back the tag's real entries and creates
                // it when missing.
                return Collections::emptyIterator;
            }
        });
    }
}
