// Stand-in for org.bukkit.plugin.java.JavaPlugin (no registry serves Paper).
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

/** Base class of a plugin's main class. */
public abstract class JavaPlugin implements Plugin {

    private final LifecycleEventManager<Plugin> lifecycle = new LifecycleEventManager<>(this);
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /** Stand-in for the loader's set-up: the host calls it once, before enabling the plugin. */
    public final void init(PluginMeta meta, File dataFolder) {
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = PluginLogger.of(meta.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Switches the plugin on or off, running onEnable or onDisable (the plugin manager calls it). */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return meta.getName();
    }

    @Override
    public final PluginMeta getPluginMeta() {
        return meta;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return new PluginDescriptionFile(meta.getVersion());
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final LifecycleEventManager<Plugin> getLifecycleManager() {
        return lifecycle;
    }

    /** A file packed in the plugin, read through its own class loader; null when absent. */
    @Override
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }
}
