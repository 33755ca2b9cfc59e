// Stand-in for io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.configuration.PluginMeta;

/** Who registers lifecycle handlers: a plugin or its bootstrap context. */
public interface LifecycleEventOwner {

    PluginMeta getPluginMeta();
}
