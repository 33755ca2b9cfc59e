package net.lorletix.customizer.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;

/**
 * Risolve un nome di suono scritto come lo userebbe chi configura un item.
 *
 * <p>Si cerca prima sul registro per chiave, supponendo {@code minecraft:}
 * se manca, e si cade su un indice senza separatori se non si trova.
 */
public final class Sounds {

    private static volatile Map<String, Sound> loose;

    private Sounds() {
    }

    /** Il suono indicato, o {@code null} se non ne esiste uno che si riconosca. */
    public static Sound of(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        String raw = name.trim().toLowerCase(Locale.ROOT);
        NamespacedKey key = NamespacedKey.fromString(raw.indexOf(':') >= 0 ? raw : "minecraft:" + raw);
        if (key != null) {
            try {
                Sound found = Registry.SOUNDS.get(key);
                if (found != null) {
                    return found;
                }
            } catch (Throwable noServer) {
                // Senza registro rimane solo l'indice morbido qui sotto.
            }
        }
        // Chi scrive ENTITY_ITEM_BREAK trova entity.item.break.
        Map<String, Sound> index = loose;
        if (index == null) {
            index = buildIndex();
        }
        return index.get(squash(raw));
    }

    /** Toglie tutto cio' che si confonde scrivendo un nome a mano: namespace, puntini, spazi. */
    public static String squash(String name) {
        if (name == null) {
            return "";
        }
        String value = name.trim().toLowerCase(Locale.ROOT);
        int colon = value.indexOf(':');
        if (colon >= 0) {
            value = value.substring(colon + 1);
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '.' || c == '_' || c == '-' || c == ' ' || c == '/') {
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    private static synchronized Map<String, Sound> buildIndex() {
        if (loose != null) {
            return loose;
        }
        Map<String, Sound> index = new HashMap<>(2048);
        try {
            // Si lavora sul registro: da' la chiave vera di ogni suono.
            for (Sound sound : Registry.SOUNDS) {
                index.putIfAbsent(squash(sound.getKey().getKey()), sound);
            }
        } catch (Throwable noServer) {
            // Niente indice: resta vuoto.
        }
        loose = index;
        return index;
    }

    /** Lascia cadere l'indice, per la ricarica. */
    public static void forget() {
        loose = null;
    }
}
