// Stand-in for io.papermc.paper.plugin.bootstrap.PluginBootstrap (no registry serves Paper).
package io.papermc.paper.plugin.bootstrap;

/** Code a plugin runs when the server boots, before any plugin is enabled. */
public interface PluginBootstrap {

    void bootstrap(BootstrapContext context);
}
