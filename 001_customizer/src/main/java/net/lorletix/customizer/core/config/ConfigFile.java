package net.lorletix.customizer.core.config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lorletix.customizer.core.text.TimeUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Un file YAML con il suo id (es. <code>mobs/esempi.yml</code>).
 *
 * <p>Un valore che manca vale il predefinito. Un valore sbagliato (tipo,
 * intervallo, file che non si legge) vale il predefinito e lascia una riga in
 * {@link #problems()}.</p>
 */
public final class ConfigFile {

    private final String id;
    private final YamlConfiguration yaml = new YamlConfiguration();
    private final List<String> problems = new ArrayList<>();

    public ConfigFile(String id, File file) {
        this.id = id;
        if (!file.isFile()) return;
        try {
            yaml.load(file);
        } catch (Exception unreadable) {
            // Il messaggio di YAML va su più righe: qui ne basta una.
            String reason = String.valueOf(unreadable.getMessage()).replaceAll("\\s+", " ").trim();
            problems.add(id + ": non si riesce a leggere (" + reason + "), lo si legge come vuoto");
        }
    }

    public String id() {
        return id;
    }

    public List<String> problems() {
        return problems;
    }

    /** Le chiavi dirette sotto <code>path</code>; <code>""</code> è la radice. */
    public Set<String> keys(String path) {
        ConfigurationSection section = section(path);
        return section == null ? Set.of() : section.getKeys(false);
    }

    /** La sezione a quel percorso, o null se non c'è o non è una sezione. */
    public ConfigurationSection section(String path) {
        return path.isEmpty() ? yaml : yaml.getConfigurationSection(path);
    }

    public boolean getBool(String path, boolean def) {
        Object value = yaml.get(path);
        if (value == null) return def;
        if (value instanceof Boolean flag) return flag;
        return wrong(path, "true o false", def);
    }

    public String getString(String path, String def) {
        Object value = yaml.get(path);
        if (value == null) return def;
        if (value instanceof ConfigurationSection || value instanceof List<?>) return wrong(path, "un testo", def);
        return String.valueOf(value);
    }

    public int getInt(String path, int def, int min, int max) {
        Object value = yaml.get(path);
        if (value == null) return def;
        if (value instanceof Integer || value instanceof Long) {
            long number = ((Number) value).longValue();
            if (number >= min && number <= max) return (int) number;
        }
        return wrong(path, "un numero intero tra " + min + " e " + max, def);
    }

    public double getDouble(String path, double def, double min, double max) {
        Object value = yaml.get(path);
        if (value == null) return def;
        if (value instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max) {
            return number.doubleValue();
        }
        return wrong(path, "un numero tra " + min + " e " + max, def);
    }

    /** Una durata scritta come <code>30s</code>, <code>2m30s</code>, <code>500ms</code>; un numero solo = secondi. */
    public Duration getDuration(String path, Duration def) {
        Object value = yaml.get(path);
        if (value == null) return def;
        Duration parsed = value instanceof ConfigurationSection ? null : TimeUtil.parse(String.valueOf(value));
        if (parsed != null) return parsed;
        wrong(path, "una durata come 30s o 2m", TimeUtil.compact(def));
        return def;
    }

    private <T> T wrong(String path, String expected, T def) {
        String line = id + " -> " + path + ": deve essere " + expected + ", uso " + def;
        if (!problems.contains(line)) problems.add(line);
        return def;
    }
}
