package net.lorletix.customizer.mob;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The advanced drop table: per-item chance, looting bonus and the
 * player-only switch, compiled from a readable line format:
 *
 * <pre>
 * diamond 1 2 0.25 looting=0.05
 * rotten_flesh 0 2 0.8
 * architect_bow 1 1 0.05 player-only=true
 * </pre>
 *
 * <p>The format: {@code <item> [<min> [<max> [<chance>]]] [key=value ...]}.
 * A record, because a drop table is pure immutable data.
 */
public record DropTable(List<Entry> entries) {

    public DropTable {
        entries = List.copyOf(entries);
    }

    /** The shared empty table. */
    public static final DropTable EMPTY = new DropTable(List.of());

    /**
     * One line of the table.
     *
     * @param id          the item id
     * @param min         the minimum amount rolled (inclusive)
     * @param max         the maximum amount rolled (inclusive)
     * @param chance      the base drop chance, 0..1
     * @param playerOnly  true = dropped only when a player made the kill
     * @param lootingBonus the added chance per looting level of the killer's
     *                     weapon
     */
    public record Entry(String id, int min, int max, double chance, boolean playerOnly, double lootingBonus) {

        public Entry {
            min = Math.max(0, min);
            max = Math.max(min, max);
            chance = Math.max(0.0, Math.min(1.0, chance));
            lootingBonus = Math.max(0.0, lootingBonus);
        }

        /** Chance with the given looting level applied, capped at 1. */
        public double chanceWith(int looting) {
            return Math.min(1.0, chance + lootingBonus * Math.max(0, looting));
        }

        /** The rolled amount, uniform in [min, max]. */
        public int amount(Random random) {
            return min >= max ? min : min + random.nextInt(max - min + 1);
        }
    }

    /** One rolled drop: the id and the amount that actually came up. */
    public record Roll(String id, int amount) { }

    /**
     * Rolls the whole table once with the given {@link Random}.
     *
     * @param looting      the killer's effective looting level
     * @param killedByPlayer whether a player made the kill (gates player-only)
     * @return the successfully rolled drops, zero-amount rolls omitted
     */
    public List<Roll> roll(Random random, int looting, boolean killedByPlayer) {
        if (entries.isEmpty()) {
            return List.of();
        }
        List<Roll> out = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            if (entry.playerOnly() && !killedByPlayer) {
                continue;
            }
            if (random.nextDouble() >= entry.chanceWith(looting)) {
                continue;
            }
            int amount = entry.amount(random);
            if (amount > 0) {
                out.add(new Roll(entry.id(), amount));
            }
        }
        return out;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    /**
     * Parses one line of the format, or null when the line is not a drop
     * (blank or comment). Unreadable numbers fall back to their defaults.
     */
    public static Entry parseEntry(String line) {
        if (line == null || line.isBlank()) {
            return null;
        }
        String trimmed = line.trim();
        if (trimmed.startsWith("#")) {
            return null;
        }
        String[] parts = trimmed.split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return null;
        }
        String id = parts[0].toLowerCase(Locale.ROOT);
        int min = 1;
        int max = 1;
        double chance = 1.0;
        boolean playerOnly = false;
        double looting = 0.0;
        int positional = 0;
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int equals = part.indexOf('=');
            if (equals > 0) {
                String key = part.substring(0, equals).toLowerCase(Locale.ROOT);
                String value = part.substring(equals + 1);
                switch (key) {
                    case "player-only" -> playerOnly = value.equalsIgnoreCase("true");
                    case "looting" -> looting = number(value, 0.0);
                    case "chance" -> chance = number(value, 1.0);
                    case "min" -> min = (int) number(value, 1.0);
                    case "max" -> max = (int) number(value, 1.0);
                    default -> { }
                }
            } else {
                switch (positional++) {
                    case 0 -> min = (int) number(part, 1.0);
                    case 1 -> max = (int) number(part, min);
                    case 2 -> chance = number(part, 1.0);
                    default -> { }
                }
            }
        }
        if (positional == 1) {
            max = min; // single amount: "diamond 2"
        }
        return new Entry(id, min, max, chance, playerOnly, looting);
    }

    /** Parses a whole drop table from raw lines (non-drop lines skipped). */
    public static DropTable parse(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return EMPTY;
        }
        List<Entry> entries = new ArrayList<>(lines.size());
        for (String line : lines) {
            Entry entry = parseEntry(line);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries.isEmpty() ? EMPTY : new DropTable(entries);
    }

    private static double number(String raw, double fallback) {
        try {
            return Double.parseDouble(raw.trim().replace(',', '.'));
        } catch (RuntimeException notANumber) {
            return fallback;
        }
    }
}
