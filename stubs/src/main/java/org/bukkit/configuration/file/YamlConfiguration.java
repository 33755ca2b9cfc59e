// Stand-in for org.bukkit.configuration.file.YamlConfiguration (no registry serves Paper).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

import stub.Out;

/** A YAML file as a configuration, read by SnakeYAML (YAML 1.1: a bare {@code on:} key becomes "true", as on Bukkit). */
public class YamlConfiguration extends MemorySection {

    /** Reads a file; an unreadable or invalid file is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException failed) {
            Out.line("[Server] WARN: Cannot load " + file + ": " + failed.getMessage());
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object top;
        try {
            top = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException invalid) {
            throw new InvalidConfigurationException(invalid.getMessage(), invalid);
        }
        if (top != null && !(top instanceof Map<?, ?>)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        map.clear();
        if (top != null) {
            fill(this, (Map<?, ?>) top);
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                fill(section.createSection(key), child);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }
}
