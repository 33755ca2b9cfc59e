// Stand-in for org.bukkit.plugin.PluginDescriptionFile (no registry serves Paper).
package org.bukkit.plugin;

/** The old face of a plugin's descriptor. */
public final class PluginDescriptionFile {

    private final String version;

    public PluginDescriptionFile(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
