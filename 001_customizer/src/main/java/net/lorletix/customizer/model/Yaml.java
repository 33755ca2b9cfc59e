package net.lorletix.customizer.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Utilita' per leggere un file di configurazione Bukkit un poco meno peggio
 * del dovuto: chiavi alternative, liste che possono essere una riga sola,
 * numeri che possono essere sbagliati.
 */
public final class Yaml {

    private Yaml() {
    }

    /**
     * Un attributo con piu' nomi accettati. Si prova il primo e si va avanti
     * se mancano, perche' a memoria si scrive sempre una variante in piu'.
     */
    public static String first(ConfigurationSection section, String... paths) {
        for (String path : paths) {
            String value = section.getString(path);
            if (value != null && !value.isBlank()) {
                return value;
            }
        }
        return null;
    }

    /**
     * Una sezione con piu' nomi accettati.
     *
     * <p>YAML 1.1 tratta {@code on}, {@code off}, {@code yes}, {@code no},
     * {@code y}, {@code n} come booleani: scritti nudi come chiave di sezione
     * arrivano in SnakeYAML come {@code Boolean} e Bukkit li legge come
     * {@code "true"}/{@code "false"}. Per non perdere la sezione si prova
     * anche lo spelling mangiato.
     */
    public static ConfigurationSection sectionOf(ConfigurationSection section, String... paths) {
        for (String path : paths) {
            ConfigurationSection child = section.getConfigurationSection(path);
            if (child != null) {
                return child;
            }
            String mangled = yamlBoolean(path);
            if (mangled != null) {
                child = section.getConfigurationSection(mangled);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Come la legge Bukkit quella parola se e' un booleano YAML travestito da
     * chiave, altrimenti {@code null}.
     */
    static String yamlBoolean(String path) {
        return switch (path.toLowerCase(Locale.ROOT)) {
            case "on", "yes", "y" -> "true";
            case "off", "no", "n" -> "false";
            default -> null;
        };
    }

    /**
     * Una lista di stringhe anche quando chi scrive mette un valore solo e
     * non un elenco con i trattini.
     */
    public static List<String> stringList(ConfigurationSection section, String... paths) {
        for (String path : paths) {
            if (!section.contains(path)) {
                continue;
            }
            Object raw = section.get(path);
            if (raw instanceof List<?> list) {
                List<String> out = new ArrayList<>(list.size());
                for (Object value : list) {
                    out.add(String.valueOf(value));
                }
                return out;
            }
            if (raw != null) {
                return List.of(String.valueOf(raw));
            }
        }
        return List.of();
    }

    /** Il primo booleano presente fra quelli elencati, o il fallback. */
    public static boolean bool(ConfigurationSection section, boolean fallback, String... paths) {
        for (String path : paths) {
            if (section.contains(path)) {
                return section.getBoolean(path, fallback);
            }
        }
        return fallback;
    }

    /** Come {@link #bool} ma senza un fallback, per distinguere "assente" da "falso". */
    public static Boolean boolOrNull(ConfigurationSection section, String... paths) {
        for (String path : paths) {
            if (section.contains(path)) {
                return section.getBoolean(path);
            }
        }
        return null;
    }

    /** Il primo intero presente fra quelli elencati, o {@code null}. */
    public static Integer intOrNull(ConfigurationSection section, String... paths) {
        for (String path : paths) {
            if (section.contains(path)) {
                return section.getInt(path);
            }
        }
        return null;
    }

    public static int clamped(ConfigurationSection section, Problems problems, int min, int max, int fallback,
                              String... paths) {
        for (String path : paths) {
            if (!section.contains(path)) {
                continue;
            }
            int value = section.getInt(path, fallback);
            if (value < min || value > max) {
                problems.bad(path, value, "un intero fra " + min + " e " + max);
                return fallback;
            }
            return value;
        }
        return fallback;
    }

    /** Le stringhe non vuote di una lista, a minuscolo e senza spazi ai lati. */
    public static Set<String> lowerSet(List<String> values) {
        if (values.isEmpty()) {
            return Set.of();
        }
        Set<String> out = new LinkedHashSet<>(values.size());
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                out.add(value.trim().toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /**
     * Un tempo scritto come {@code 500ms}, {@code 8s}, {@code 2m30s}, in
     * millisecondi. Un numero solo, anche con il punto decimale, vale secondi.
     *
     * @return il fallback se la scrittura non si capisce
     */
    public static long millis(String raw, long fallback, String path, Problems problems) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);

        // Solo un numero: secondi, anche con la parte decimale.
        try {
            if (value.chars().allMatch(ch -> Character.isDigit(ch) || ch == '.')) {
                return (long) (Double.parseDouble(value) * 1000.0D);
            }
        } catch (NumberFormatException notANumber) {
            problems.bad(path, raw, "una durata come 500ms, 8s, 2m30s");
            return fallback;
        }

        long total = 0;
        long current = 0;
        boolean anyDigit = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c)) {
                current = current * 10 + (c - '0');
                anyDigit = true;
                continue;
            }
            long unit;
            if (c == 'm' && i + 1 < value.length() && value.charAt(i + 1) == 's') {
                unit = 1;
                i++;
            } else {
                unit = switch (c) {
                    case 's' -> 1_000L;
                    case 'm' -> 60_000L;
                    case 'h' -> 3_600_000L;
                    case 'd' -> 86_400_000L;
                    default -> -1L;
                };
            }
            if (unit < 0) {
                problems.bad(path, raw, "una durata come 500ms, 8s, 2m30s");
                return fallback;
            }
            total += current * unit;
            current = 0;
        }
        if (!anyDigit) {
            problems.bad(path, raw, "una durata come 500ms, 8s, 2m30s");
            return fallback;
        }
        // Un numero lasciato nudo in coda vale secondi.
        total += current * 1_000L;
        return total;
    }
}
