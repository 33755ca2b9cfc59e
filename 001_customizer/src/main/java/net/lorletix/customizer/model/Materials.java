package net.lorletix.customizer.model;

import java.util.Locale;

import org.bukkit.Material;

/**
 * Risolve un nome di materiale scritto a mano.
 *
 * <p>Si prova prima {@link Material#valueOf(String)} e poi
 * {@link Material#matchMaterial(String)}.
 *
 * <p>Il prefisso {@code minecraft:} e' ammesso, e spazi e trattini diventano
 * trattini bassi: {@code DIAMOND_SWORD}, {@code diamond sword} e
 * {@code diamond-sword} indicano lo stesso.
 */
public final class Materials {

    private Materials() {
    }

    /**
     * Il materiale indicato, o {@code null} se non ne esiste uno con quel
     * nome. Niente fallback qui: il chiamante decide se e' un errore.
     */
    public static Material of(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String cleaned = raw.trim();
        int colon = cleaned.indexOf(':');
        if (colon >= 0) {
            // Solo il namespace minecraft ha senso qui, e solo se c'e'.
            String namespace = cleaned.substring(0, colon).toLowerCase(Locale.ROOT);
            if (!namespace.equals("minecraft") && !namespace.isEmpty()) {
                return null;
            }
            cleaned = cleaned.substring(colon + 1);
        }
        cleaned = cleaned.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        if (cleaned.isEmpty()) {
            return null;
        }
        try {
            return Material.valueOf(cleaned);
        } catch (IllegalArgumentException notAConstant) {
            try {
                return Material.matchMaterial(cleaned);
            } catch (Throwable noServer) {
                return null;
            }
        }
    }

    /**
     * Come {@link #of(String)}, ma il fallback c'e' e lascia traccia.
     *
     * @param path dove leggeva chi l'ha scritto, per il messaggio
     */
    public static Material of(String raw, Material fallback, String path, Problems problems) {
        Material found = of(raw);
        if (found != null) {
            return found;
        }
        if (raw != null && !raw.isBlank() && problems != null) {
            problems.bad(path, raw, "il nome di un materiale valido, come DIAMOND_SWORD");
        }
        return fallback;
    }

    /** Vero se il materiale e' un item; senza server si suppone di si'. */
    public static boolean isItem(Material material) {
        if (material == null) {
            return false;
        }
        try {
            return material.isItem();
        } catch (Throwable noServer) {
            return true;
        }
    }
}
