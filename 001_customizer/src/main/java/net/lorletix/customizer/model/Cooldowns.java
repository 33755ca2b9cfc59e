package net.lorletix.customizer.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * I cooldown per giocatore e per chiave, in millisecondi: per ogni coppia si
 * tiene l'istante fino al quale il cooldown e' attivo.
 */
public final class Cooldowns {

    /** Numero di voci oltre il quale si tolgono quelle gia' scadute. */
    private static final int CLEANUP_THRESHOLD = 4096;

    private final Map<String, Long> until = new ConcurrentHashMap<>();

    /**
     * Prova a prenotare il cooldown.
     *
     * @return {@code true} se il giocatore era libero e lo ha ricevuto ora,
     *         {@code false} se e' ancora in cooldown.
     */
    public boolean claim(UUID player, String key, long cooldownMillis, long now) {
        String id = id(player, key);
        if (cooldownMillis <= 0L) {
            return true;
        }
        Long previous = until.get(id);
        if (previous != null && previous > now) {
            return false;
        }
        until.put(id, now + cooldownMillis);
        if (until.size() > CLEANUP_THRESHOLD) {
            purge(now);
        }
        return true;
    }

    public boolean ready(UUID player, String key, long now) {
        Long value = until.get(id(player, key));
        return value == null || value <= now;
    }

    public long remaining(UUID player, String key, long now) {
        Long value = until.get(id(player, key));
        return value == null ? 0L : Math.max(0L, value - now);
    }

    public void clear(UUID player, String key) {
        until.remove(id(player, key));
    }

    public void forget(UUID player) {
        String prefix = player.toString() + '|';
        until.keySet().removeIf(key -> key.startsWith(prefix));
    }

    public void clearAll() {
        until.clear();
    }

    public int size() {
        return until.size();
    }

    /** Elimina le voci scadute. */
    public void purge(long now) {
        until.values().removeIf(value -> value <= now);
    }

    private static String id(UUID player, String key) {
        return player.toString() + '|' + key;
    }
}
