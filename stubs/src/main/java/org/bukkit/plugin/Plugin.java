// Stand-in for org.bukkit.plugin.Plugin (no registry serves Paper).
package org.bukkit.plugin;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

/** A loaded plugin. */
public interface Plugin extends LifecycleEventOwner {

    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    /** A file packed in the plugin, or null. */
    InputStream getResource(String filename);

    Logger getLogger();

    boolean isEnabled();

    LifecycleEventManager<Plugin> getLifecycleManager();
}
