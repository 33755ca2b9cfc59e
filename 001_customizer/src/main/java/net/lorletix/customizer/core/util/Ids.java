package net.lorletix.customizer.core.util;

import java.util.Locale;

/** Rules for ids and for strings that end up in paths or database columns. */
public final class Ids {
    /**
     * Upper bound for id(): longer ids are shortened to exactly this many characters.
     */
    public static final int MAX_ID = 96;

    private Ids() {}

    /** A single path segment: no separators, no colon, no NUL, not "." or "..". */
    public static boolean safeSegment(String raw) {
        if (raw == null || raw.isBlank()) return false;
        // Both separators are rejected, so a segment cannot become a path on either platform.
        if (raw.indexOf('/') >= 0 || raw.indexOf('\\') >= 0) return false;
        if (raw.indexOf(':') >= 0 || raw.indexOf('\0') >= 0) return false;
        return !raw.equals(".") && !raw.equals("..");
    }

    /** Relative paths: no absolutes, no upward traversal. */
    public static boolean safeRelative(String raw) {
        if (raw == null || raw.isBlank()) return false;
        String p = raw.replace('\\', '/');
        // Backslashes are already turned into '/', so "..\\x" is caught by the loop below; the
        // colon test also rejects drive prefixes such as "C:".
        if (p.startsWith("/") || p.contains(":") || p.indexOf('\0') >= 0) return false;
        // Empty parts from "a//b" are allowed; only a ".." part is rejected.
        for (String part : p.split("/")) if (part.equals("..")) return false;
        return true;
    }

    /** Folder/file name: only [a-z0-9_-]. Returns null if nothing remains. */
    public static String file(String raw) {
        if (raw == null) return null;
        // Example: " My Sword! " becomes "my_sword_".
        String s = raw.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
        // A name made only of '_' and '-' carries nothing of the original, so it counts as empty.
        if (s.isBlank() || s.chars().allMatch(c -> c == '_' || c == '-')) return null;
        return s.length() > 48 ? s.substring(0, 48) : s;
    }

    /** A name is taken as-is ONLY if it is already in its canonical form (lowercase, file-safe).
     *  Anything that calls for cleaning up (uppercase, accents, spaces...) is flagged, not renamed. */
    public static boolean isCleanFile(String raw) {
        String cleaned = file(raw);
        // Fails for any input that file() would change, including names over 48 characters, which
        // come back cut.
        return cleaned != null && cleaned.equals(raw);
    }

    /** Item id within the pack. If it exceeds MAX_ID it is cut and a hash suffix is appended. */
    public static String id(String raw) {
        if (raw == null) return null;
        if (raw.length() <= MAX_ID) return raw;
        // Up to 8 hex digits; a negative hashCode gives all 8.
        String hash = Integer.toHexString(raw.hashCode());
        // With an 8-digit hash, keep = 96 - 8 - 1 = 87, so the result is always exactly MAX_ID
        // characters.
        int keep = MAX_ID - hash.length() - 1;
        return raw.substring(0, keep) + "~" + hash;
    }

    /** Prefix for the table names. Anything outside [a-z0-9_] is removed, so that the result
     *  is a valid identifier and nothing else. */
    public static String tablePrefix(String raw) {
        if (raw == null || raw.isBlank()) return "sc_";
        String s = raw.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (s.isBlank()) return "sc_";
        // Identifiers that start with a digit: prepend a letter.
        if (Character.isDigit(s.charAt(0))) s = "t" + s;
        return s.length() > 16 ? s.substring(0, 16) : s;
    }

    /** Keeps only what fits in a command argument: letters, digits, [_.-]. */
    public static String commandArgument(String raw) {
        // Returns "" rather than null, so callers can concatenate the result directly.
        if (raw == null) return "";
        String s = raw.replaceAll("[^A-Za-z0-9_.\\-]", "");
        return s.length() > 32 ? s.substring(0, 32) : s;
    }
}
