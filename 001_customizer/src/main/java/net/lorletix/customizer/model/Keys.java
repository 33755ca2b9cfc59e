package net.lorletix.customizer.model;

import java.util.Locale;

import org.bukkit.NamespacedKey;

/**
 * Le chiavi per marcare gli item e i mob, in un posto solo.
 *
 * <p>Ogni chiave e' costruita una volta sola con
 * {@link NamespacedKey#fromString(String)} e poi condivisa.
 */
public final class Keys {

    public static final String NAMESPACE = "shadowcustomizer";

    private Keys() {
    }

    /** L'id dell'item. */
    public static final NamespacedKey ITEM = key("item");
    /** La revisione dell'item. */
    public static final NamespacedKey ITEM_REVISION = key("item_rev");
    /** L'id del mob. */
    public static final NamespacedKey MOB = key("mob");
    /** La fase del mob. */
    public static final NamespacedKey MOB_PHASE = key("mob_phase");
    /** L'origine del mob. */
    public static final NamespacedKey MOB_SOURCE = key("mob_source");
    /** L'id del blocco. */
    public static final NamespacedKey BLOCK = key("block");

    public static NamespacedKey key(String name) {
        NamespacedKey parsed = NamespacedKey.fromString(NAMESPACE + ':' + name);
        if (parsed == null) {
            throw new IllegalArgumentException("Chiave non valida: " + name);
        }
        return parsed;
    }

    /**
     * Ripulisce un id scritto a mano perche' possa stare in una chiave.
     *
     * <p>Restano solo lettere minuscole, cifre, punti, trattini e trattini
     * bassi; il resto diventa un trattino basso. Un id vuoto diventa {@code x}.
     */
    public static String sanitise(String raw) {
        if (raw == null || raw.isBlank()) {
            return "x";
        }
        String cleaned = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return cleaned.isBlank() ? "x" : cleaned;
    }
}
