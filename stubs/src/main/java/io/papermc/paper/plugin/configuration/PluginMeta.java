// Stand-in for io.papermc.paper.plugin.configuration.PluginMeta (no registry serves Paper).
package io.papermc.paper.plugin.configuration;

/** What a plugin's descriptor says about it. */
public interface PluginMeta {

    String getName();

    String getVersion();
}
