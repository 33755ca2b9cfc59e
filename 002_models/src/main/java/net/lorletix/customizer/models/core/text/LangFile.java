package net.lorletix.customizer.models.core.text;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One language file, flattened to {@code dotted path -> Entry}.
 *
 * <p>The top-level {@code meta} section and {@code config-version} are not messages and are
 * skipped.
 */
public final class LangFile {
    /**
     * One message.
     *
     * @param text     the text to send, with any {@code lines} joined by {@code \n}
     * @param channel  the node's channel, {@code CHAT} by default
     * @param sound    the node's sound, if it plays one
     * @param cooldownMillis the node's cooldown; 0 when none is set
     */
    public record Entry(String text, String channel, String sound,
                        float volume, float pitch, long cooldownMillis,
                        List<String> lines) {

        /** A plain message node: a bare string becomes one of these. */
        static Entry of(String text) {
            return new Entry(text, "CHAT", null, 1f, 1f, 0, null);
        }

        /** A multiline node: an ordered list sent as one message. */
        public boolean multiline() { return lines != null && !lines.isEmpty(); }
    }

    private final String tag;
    private final String displayName;
    private final Locale locale;
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /** Flatten a language file into a lookup map. */
    public LangFile(File file) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        // File name is the default so a file still resolves without meta.locale.
        String fallback = file.getName().endsWith(".yml")
                ? file.getName().substring(0, file.getName().length() - 4)
                : file.getName();
        this.tag = yaml.getString("meta.locale", fallback);
        this.displayName = yaml.getString("meta.name", tag);
        this.locale = toLocale(tag);

        flatten(yaml, "");
    }

    private void flatten(ConfigurationSection section, String prefix) {
        for (String key : section.getKeys(false)) {
            // Top-level meta and config-version describe the file, not a message.
            if (prefix.isEmpty() && (key.equals("meta") || key.equals("config-version"))) continue;

            String path = prefix.isEmpty() ? key : prefix + "." + key;
            Object value = section.get(key);

            if (value instanceof ConfigurationSection child) {
                // A message node is a subtree that carries text/lines rather than more keys.
                if (child.contains("text") || child.contains("lines")) {
                    entries.put(path, richEntry(child));
                } else {
                    flatten(child, path);
                }
            } else if (value instanceof List<?> list) {
                List<String> lines = list.stream().map(String::valueOf).toList();
                entries.put(path, new Entry(String.join("\n", lines), "CHAT", null, 1f, 1f, 0, lines));
            } else if (value != null) {
                entries.put(path, Entry.of(String.valueOf(value)));
            }
        }
    }

    private Entry richEntry(ConfigurationSection node) {
        Duration parsed = TimeUtil.parse(node.getString("cooldown", "0"));
        List<String> lines = node.contains("lines") ? node.getStringList("lines") : null;
        return new Entry(
                node.getString("text", lines == null ? "" : String.join("\n", lines)),
                node.getString("channel", "CHAT"),
                node.getString("sound"),
                (float) node.getDouble("volume", 1.0),
                (float) node.getDouble("pitch", 1.0),
                parsed == null ? 0 : parsed.toMillis(),
                lines);
    }

    private static Locale toLocale(String tag) {
        String[] parts = tag.split("[_-]");
        return parts.length >= 2 ? Locale.of(parts[0], parts[1]) : Locale.of(parts[0]);
    }

    /** The file's {@code meta.locale}, or its file name without {@code .yml}. */
    public String tag() { return tag; }

    /** {@code meta.name}, falling back to the tag. */
    public String displayName() { return displayName; }

    /** The locale parsed from the tag, split on {@code _} or {@code -}. */
    public Locale locale() { return locale; }

    /** The entry for {@code key}, or {@code null} when the file does not have it. */
    public Entry get(String key) { return entries.get(key); }

    /** Every message in the file, flat dotted key -> {@link Entry}. */
    public Map<String, Entry> entries() { return entries; }

    /** How many messages this file holds. */
    public int size() { return entries.size(); }

    /**
     * The language part of a locale tag: {@code "en_us"} -> {@code "en"}; {@code ""} for
     * {@code null}.
     */
    public static String languageOf(String locale) {
        if (locale == null) return "";
        int cut = locale.indexOf('_');
        if (cut < 0) cut = locale.indexOf('-');
        return cut < 0 ? locale : locale.substring(0, cut);
    }
}
