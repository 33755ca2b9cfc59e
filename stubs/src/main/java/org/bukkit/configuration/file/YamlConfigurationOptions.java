// Stand-in for org.bukkit.configuration.file.YamlConfigurationOptions (no registry serves Paper).
package org.bukkit.configuration.file;

/** How a {@link YamlConfiguration} is saved. */
public final class YamlConfigurationOptions {

    String header;
    boolean copyDefaults;

    /** Text written as comment lines above the values. */
    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /** Whether the defaults not set are saved with the values. */
    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
