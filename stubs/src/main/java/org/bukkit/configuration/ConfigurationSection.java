// Stand-in for org.bukkit.configuration.ConfigurationSection (no registry serves Paper).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of a configuration, addressed by dotted paths. The typed getters follow Bukkit: a value of
 * another type gives the default, and {@link #getString} gives any scalar's text.
 */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    /** The value at the path (a nested section comes back as a ConfigurationSection), or null. */
    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    default boolean contains(String path) {
        return get(path) != null;
    }

    default String getString(String path) {
        return getString(path, null);
    }

    default String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    default int getInt(String path) {
        return getInt(path, 0);
    }

    default int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    default long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    default double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    default boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    default boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /** The scalars of the list at the path as text; anything else in it is skipped. */
    default List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean
                        || value instanceof Character) {
                    out.add(String.valueOf(value));
                }
            }
        }
        return out;
    }

    default ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    default boolean isString(String path) {
        return get(path) instanceof String;
    }

    default boolean isList(String path) {
        return get(path) instanceof List<?>;
    }
}
