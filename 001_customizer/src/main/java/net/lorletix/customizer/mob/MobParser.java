/*
 * Builds a MobDefinition from one mob's YAML section, or returns null when the section is absent
 * or has no usable type. Scalar stats are read from a nested stats section first and then from the
 * mob's own keys. Equipment, abilities, phases and event action lists are each read by a private
 * helper. Every problem is logged through a Problems scope prefixed with the source and id, and
 * helpers get narrower scopes, so each message points at its key.
 */
package net.lorletix.customizer.mob;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lorletix.customizer.model.ActionSpec;
import net.lorletix.customizer.model.Problems;
import net.lorletix.customizer.model.Yaml;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Turns one YAML block into a {@link MobDefinition}.
 *
 * <p>Bad entries are written to the problems log. A missing section or a
 * missing {@code type} makes the parser return {@code null}; other bad
 * entries are skipped or corrected and parsing goes on.
 */
public final class MobParser {

    private MobParser() {
    }

    public static MobDefinition parse(String id, ConfigurationSection section, String source, Problems problems) {
        // A null section returns null without logging anything.
        if (section == null) return null;
        Problems here = problems.in(source + " -> " + id);

        String type = Yaml.first(section, "type");
        if (type == null || type.isBlank()) {
            here.add("manca 'type' (per esempio ZOMBIE): questa definizione viene saltata");
            return null;
        }

        String name = section.getString("name", "");
        boolean nameVisible = section.getBoolean("name-visible", true);

        ConfigurationSection stats = Yaml.sectionOf(section, "stats");
        double health = stat(stats, section, "health", 0.0);
        double damage = stat(stats, section, "damage", 0.0);
        double speed = stat(stats, section, "speed", 0.0);
        double followRange = stat(stats, section, "follow-range", 0.0);
        double knockback = stat(stats, section, "knockback-resistance", 0.0);
        double armor = stat(stats, section, "armor", 0.0);
        double scale = stat(stats, section, "scale", 0.0);
        // Only the upper bound is enforced: a speed of 0.8 is logged and stored as 0.5, while 0.3
        // passes unchanged.
        if (speed > 0.5) {
            here.bad("speed", speed, "un valore fra 0.1 e 0.5 - sopra si gioca male");
            speed = 0.5;
        }

        boolean baby = section.getBoolean("baby", false);
        boolean glowing = section.getBoolean("glowing", false);
        boolean silent = section.getBoolean("silent", false);
        boolean noAi = section.getBoolean("no-ai", false);
        boolean invulnerable = section.getBoolean("invulnerable", false);
        boolean gravity = section.getBoolean("gravity", true);
        boolean burnsInDaylight = section.getBoolean("burns-in-daylight", true);

        Map<String, String> equipment = new LinkedHashMap<>();
        Map<String, Double> equipmentChance = new LinkedHashMap<>();
        readEquipment(section, equipment, equipmentChance);

        List<String> potions = Yaml.stringList(section, "potions");

        DropTable drops = DropTable.parse(Yaml.stringList(section, "drops"));
        // The value is -1 when the experience key is absent.
        int experience = section.getInt("experience", -1);

        boolean boss = section.getBoolean("boss", false);
        ConfigurationSection bar = Yaml.sectionOf(section, "boss-bar");
        String barTitle = bar == null ? "" : bar.getString("title", "");
        String barColor = bar == null ? "RED" : bar.getString("color", "RED");
        String barStyle = bar == null ? "PROGRESS" : bar.getString("style", "PROGRESS");
        double barRange = bar == null ? 48 : bar.getDouble("range", 48);
        // A boss stays persistent by default, and any other mob does not, unless persistent is set
        // explicitly.
        boolean persistent = section.getBoolean("persistent", boss);

        // Abilities and phases get their own sub-scopes, so a bad ability is reported under the
        // mob's source and id, then abilities.
        List<MobDefinition.Ability> abilities = abilities(Yaml.sectionOf(section, "abilities"), here.in("abilities"));
        List<MobDefinition.Phase> phases = phases(Yaml.sectionOf(section, "phases"), here.in("phases"));

        ConfigurationSection events = Yaml.sectionOf(section, "on");
        // Each event key is read on its own, and a missing on section gives four empty lists.
        List<ActionSpec> onSpawn = actions(events, "spawn");
        List<ActionSpec> onDeath = actions(events, "death");
        List<ActionSpec> onHit = actions(events, "hit");
        List<ActionSpec> onDamaged = actions(events, "damaged");

        // The id is lower-cased, and the type is trimmed, upper-cased and has hyphens turned into
        // underscores, so "cave-spider " becomes CAVE_SPIDER.
        return new MobDefinition(id.toLowerCase(Locale.ROOT), source,
                type.trim().toUpperCase(Locale.ROOT).replace('-', '_'),
                name, nameVisible, health, damage, speed, followRange, knockback, armor, scale,
                baby, glowing, silent, noAi, invulnerable, persistent, gravity, burnsInDaylight,
                equipment, equipmentChance, potions, drops, experience,
                boss, barTitle, barColor, barStyle, barRange, phases, abilities,
                onSpawn, onDeath, onHit, onDamaged);
    }

    /**
     * Fills both maps under the same normalised slot key, so they always share a key set; a key
     * that normalises to a slot already filled overwrites the earlier entry.
     */
    private static void readEquipment(ConfigurationSection section, Map<String, String> equipment,
            Map<String, Double> chance) {
        ConfigurationSection node = Yaml.sectionOf(section, "equipment");
        if (node == null) return;
        for (String key : node.getKeys(false)) {
            String slot = normaliseSlot(key);
            Object value = node.get(key);
            // The long form takes material plus drop-chance; an entry with a blank or missing
            // material is skipped without any log entry.
            if (value instanceof ConfigurationSection child) {
                String material = child.getString("material", "");
                if (material != null && !material.isBlank()) {
                    equipment.put(slot, material.trim());
                    chance.put(slot, child.getDouble("drop-chance", 0.0));
                }
            } else if (value != null) {
                equipment.put(slot, String.valueOf(value).trim());
                chance.put(slot, 0.0);
            }
        }
    }

    /**
     * Folds common aliases onto six slot names; any other key passes through trimmed and
     * lower-cased, so unknown slots are kept, not rejected.
     */
    static String normaliseSlot(String raw) {
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "head", "helmet" -> "head";
            case "chest", "chestplate" -> "chest";
            case "legs", "leggings" -> "legs";
            case "feet", "boots" -> "feet";
            case "hand", "mainhand", "weapon" -> "hand";
            case "offhand", "off-hand", "shield" -> "offhand";
            default -> raw.trim().toLowerCase(Locale.ROOT);
        };
    }

    /**
     * Used for top-level abilities and, through recursion from phases, for per-phase abilities.
     */
    private static List<MobDefinition.Ability> abilities(ConfigurationSection node, Problems problems) {
        if (node == null) return List.of();
        List<MobDefinition.Ability> result = new ArrayList<>();
        for (String key : node.getKeys(false)) {
            ConfigurationSection child = node.getConfigurationSection(key);
            // A scalar entry is logged with its value and skipped, so one bad ability does not
            // stop the rest.
            if (child == null) {
                problems.bad(key, node.get(key), "una sezione con dentro 'actions'");
                continue;
            }
            List<String> lines = child.getStringList("actions");
            if (lines.isEmpty()) {
                problems.add(key + ": nessuna azione, l'abilita' viene ignorata");
                continue;
            }
            // The interval defaults to the text 5s with 5000 ms as fallback, and any error is
            // logged under the key's own label.
            long every = Yaml.millis(child.getString("every", "5s"), 5000L, key + ".ogni", problems);
            // Defaults are: always fire (chance 1.0), range 16.0, and a target is needed.
            double chance = child.getDouble("chance", 1.0);
            double range = child.getDouble("range", 16.0);
            boolean needsTarget = child.getBoolean("needs-target", true);
            result.add(new MobDefinition.Ability(key.toLowerCase(Locale.ROOT), every, chance, range,
                    needsTarget, ActionSpec.parseAll(lines)));
        }
        return result;
    }

    private static List<MobDefinition.Phase> phases(ConfigurationSection node, Problems problems) {
        if (node == null) return List.of();
        List<MobDefinition.Phase> result = new ArrayList<>();
        for (String key : node.getKeys(false)) {
            ConfigurationSection child = node.getConfigurationSection(key);
            if (child == null) {
                problems.bad(key, node.get(key), "una sezione con dentro 'sotto'");
                continue;
            }
            // A missing below key falls back to -1, so the range check below rejects it.
            double below = child.getDouble("below", -1);
            // Only fractions from 0.0 to 1.0 inclusive are accepted; 0.5 passes, while 1.5 or a
            // missing value is logged and that phase is dropped.
            if (below < 0 || below > 1) {
                problems.bad(key + ".sotto", below, "una frazione di vita fra 0.0 e 1.0, per esempio 0.5 per meta' vita");
                continue;
            }
            // The phase name falls back to its key, and the bar colour falls back to an empty
            // string.
            result.add(new MobDefinition.Phase(
                    child.getString("name", key),
                    below,
                    child.getString("bar-color", ""),
                    ActionSpec.parseAll(child.getStringList("on-enter")),
                    abilities(child.getConfigurationSection("abilities"), problems.in(key))));
        }
        // Phases are sorted by threshold from highest to lowest whatever the YAML order, so phases
        // at 0.25 and 0.5 come out as 0.5 then 0.25.
        result.sort(Comparator.comparingDouble(MobDefinition.Phase::threshold).reversed());
        return result;
    }

    /**
     * Returns the actions of the first path whose list is not empty; every call here passes a
     * single path.
     */
    private static List<ActionSpec> actions(ConfigurationSection node, String... paths) {
        if (node == null) return List.of();
        for (String path : paths) {
            List<String> lines = node.getStringList(path);
            if (!lines.isEmpty()) return ActionSpec.parseAll(lines);
        }
        return List.of();
    }

    /**
     * The stats section wins over a key of the same name on the mob itself; for example health: 40
     * at top level with no stats section gives 40, and with neither present the fallback 0.0 is
     * used.
     */
    private static double stat(ConfigurationSection stats, ConfigurationSection root, String key, double fallback) {
        if (stats != null && stats.contains(key)) return stats.getDouble(key, fallback);
        if (root.contains(key)) return root.getDouble(key, fallback);
        return fallback;
    }
}
