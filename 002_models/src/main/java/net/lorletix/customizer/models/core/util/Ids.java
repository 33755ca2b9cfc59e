package net.lorletix.customizer.models.core.util;

import java.util.Locale;

/** Regole sugli id usati ovunque. */
public final class Ids {
    public static final int MAX_ID = 96;

    private Ids() {}

    /**
     * True for a single path element: non-blank, with no separators, colon or NUL, and not "." or
     * "..".
     */
    public static boolean safeSegment(String raw) {
        if (raw == null || raw.isBlank() || raw.indexOf('/') >= 0 || raw.indexOf('\\') >= 0
                || raw.indexOf(':') >= 0 || raw.indexOf('\0') >= 0) {
            return false;
        }
        return !raw.equals(".") && !raw.equals("..");
    }

    /** Percorso relativo a una radice: niente assoluti, drive, o "risali cartella". */
    public static boolean safeRelative(String relative) {
        if (relative == null || relative.isBlank()) return false;
        String path = relative.replace('\\', '/');
        if (path.startsWith("/") || path.contains(":") || path.indexOf('\0') >= 0) return false;
        // Segments are checked after backslashes become slashes, so a\..\b is rejected too. "."
        // and empty segments pass.
        for (String part : path.split("/")) {
            if (part.equals("..")) return false;
        }
        return true;
    }

    /**
     * Id sicuro: minuscolo, solo [a-z0-9_-], al massimo 48 caratteri. Restituisce
     * null se non resta nulla di utile dopo la pulizia.
     */
    public static String file(String raw) {
        if (raw == null) return null;
        String id = raw.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
        // Input that sanitizes to only underscores and dashes, e.g. "!!" becoming "__", yields
        // null.
        if (id.isBlank() || id.chars().allMatch(c -> c == '_' || c == '-')) return null;
        // The cap applies after replacement, so it counts sanitized characters.
        return id.length() > 48 ? id.substring(0, 48) : id;
    }

    public static boolean isCleanFile(String raw) {
        String sanitized = file(raw);
        // True only when raw is already in sanitized form, so uppercase or a name over 48
        // characters fails.
        return sanitized != null && sanitized.equals(raw);
    }

    /** Stringa identificativa limitata a MAX_ID caratteri; se più lunga, accorciata con l'hash in coda. */
    public static String id(String raw) {
        if (raw == null) return null;
        if (raw.length() <= MAX_ID) return raw;
        String suffix = Integer.toHexString(raw.hashCode());
        // The result is always exactly MAX_ID long. An 8-digit hex hash keeps 96 - 8 - 1 = 87
        // characters before "~".
        int keep = MAX_ID - suffix.length() - 1;
        return raw.substring(0, keep) + "~" + suffix;
    }

    /** Prefisso tabelle MySQL: solo [a-z0-9_], max 16, mai con una cifra in testa. */
    public static String tablePrefix(String raw) {
        if (raw == null || raw.isBlank()) return "sc_";
        String prefix = raw.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (prefix.isBlank()) return "sc_";
        // The digit check runs before truncation, so "1abc" becomes "t1abc" and the 16-character
        // cap still applies.
        if (Character.isDigit(prefix.charAt(0))) prefix = "t" + prefix;
        return prefix.length() > 16 ? prefix.substring(0, 16) : prefix;
    }

    /** Id tipico degli argomenti di comando: [A-Za-z0-9_.-], max 32. */
    public static String commandArgument(String raw) {
        // Null gives an empty string, not null as file() returns.
        if (raw == null) return "";
        String cleaned = raw.replaceAll("[^A-Za-z0-9_.\\-]", "");
        return cleaned.length() > 32 ? cleaned.substring(0, 32) : cleaned;
    }
}
