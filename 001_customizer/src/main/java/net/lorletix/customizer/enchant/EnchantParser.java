/*
 * Turns the .yml files of an enchants folder into EnchantDefinition records keyed by lowercased
 * top-level id, reporting anything wrong to a Problems sink instead of failing. loadFolder walks
 * the files in name order and hands each section to parse. parse reads numbers through clamp,
 * costs through cost, item and slot lists through lowerList, and triggers through effects. Bad or
 * missing values are reported and replaced by defaults rather than dropping the whole enchant.
 */
package net.lorletix.customizer.enchant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lorletix.customizer.model.ActionSpec;
import net.lorletix.customizer.model.Behaviour;
import net.lorletix.customizer.model.Problems;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * From the `enchants/*.yml` files to {@link EnchantDefinition}.
 */
public final class EnchantParser {
    private EnchantParser() {}

    /**
     * Reads every .yml in the folder: each TOP-LEVEL key is an enchant.
     * Problems are reported; out-of-range values fall back to their defaults.
     */
    public static Map<String, EnchantDefinition> loadFolder(File folder, Problems problems) {
        Map<String, EnchantDefinition> out = new LinkedHashMap<>();
        // A missing path, or one that is not a directory, gives an empty map rather than an error.
        if (folder == null || !folder.isDirectory()) return out;

        File[] files = folder.listFiles((dir, n) -> n.toLowerCase(Locale.ROOT).endsWith(".yml"));
        // listFiles returns null on an I/O error; that is treated as an empty folder.
        if (files == null) return out;
        // Sorting by name makes load order deterministic, which decides which file wins a
        // duplicate id: an id in a.yml beats the same id in b.yml.
        Arrays.sort(files, Comparator.comparing(File::getName));

        for (File file : files) {
            // The try covers one whole file, so a broken file is reported and the remaining files
            // still load; enchants already put from that file before the failure stay in the map.
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                for (String id : yaml.getKeys(false)) {
                    // config-version is file metadata, not an enchant; top-level keys that are
                    // plain values rather than sections are also skipped, without a message.
                    if (id.equals("config-version")) continue;
                    ConfigurationSection section = yaml.getConfigurationSection(id);
                    if (section == null) continue;

                    // Ids are compared case-insensitively: "Lifesteal" and a later "lifesteal" are
                    // the same id, and the later one is reported and ignored.
                    String key = id.toLowerCase(Locale.ROOT);
                    if (out.containsKey(key)) {
                        problems.add("enchants/" + file.getName() + " -> " + id + ": id gia' definito, questo viene ignorato");
                        continue;
                    }
                    EnchantDefinition def = parse(key, section, "enchants/" + file.getName(), problems);
                    if (def != null) out.put(key, def);
                }
            } catch (Exception e) {
                problems.add("enchants/" + file.getName() + ": non si riesce a leggere (" + e.getMessage() + ")");
            }
        }
        return out;
    }

    public static EnchantDefinition parse(String id, ConfigurationSection s, String source, Problems problems) {
        if (s == null) return null;
        // Every message from this enchant is prefixed with its file and id.
        Problems here = problems.in(source + " -> " + id);

        String name = s.getString("name", id);
        String description = s.getString("description", "");

        // A missing weight defaults to 0, so an enchant stays out of the enchantment table unless
        // the file sets a weight.
        int maxLevel = clamp(s, here, "max-level", 1, 1, 255);
        int anvilCost = clamp(s, here, "anvil-cost", 2, 0, 100);
        int weight = clamp(s, here, "weight", 0, 0, 1024);

        EnchantDefinition.Cost minimum = cost(s, "minimum-cost", EnchantDefinition.Cost.DEFAULT_MINIMUM, here);
        EnchantDefinition.Cost maximum = cost(s, "maximum-cost", EnchantDefinition.Cost.DEFAULT_MAXIMUM, here);

        List<String> supported = lowerList(s, "supported-items");   // "#tag" o "namespace:materiale"
        List<String> primary = lowerList(s, "primary-items");
        // "slot" is checked first; "active-slots" is read only when "slot" is absent.
        List<String> slots = lowerList(s, "slot", "active-slots");   // "slot", or its alias "active-slots"
        List<String> exclusive = lowerList(s, "exclusive-with");

        if (supported.isEmpty()) {
            here.add(
                    "manca 'si-mette-su': senza, questo incantesimo non si potrebbe mettere su niente. Uso #minecraft:enchantable/weapon.");
            supported = List.of("#minecraft:enchantable/weapon");
        }
        // Unlike supported-items, a missing slot list falls back silently.
        if (slots.isEmpty()) slots = List.of("mainhand");

        Map<Behaviour.Trigger, List<ActionSpec>> effects = effects(s, here);
        return new EnchantDefinition(
                id,
                source,
                name,
                description,
                maxLevel,
                weight,
                anvilCost,
                minimum,
                maximum,
                supported,
                primary,
                slots,
                exclusive,
                effects);
    }

    /** `effects:` -> { trigger: [actions] }. Accept both lists and sections. */
    private static Map<Behaviour.Trigger, List<ActionSpec>> effects(ConfigurationSection s, Problems problems) {
        ConfigurationSection ef = s.getConfigurationSection("effects");
        if (ef == null) return Map.of();
        Map<Behaviour.Trigger, List<ActionSpec>> out = new LinkedHashMap<>();

        for (String trigger : ef.getKeys(false)) {
            Behaviour.Trigger parsed = Behaviour.Trigger.of(trigger);
            if (parsed == null) {
                problems.bad("effects." + trigger, trigger, "uno fra: " + Behaviour.Trigger.accepted());
                continue;
            }
            // Both forms are accepted: a list directly under the trigger, or a section whose
            // "actions" key holds the list; getStringList is empty for the section form, so that
            // form is tried second.
            List<String> list = ef.getStringList(trigger);
            if (list.isEmpty()) {
                ConfigurationSection sub = ef.getConfigurationSection(trigger);
                if (sub != null) list = sub.getStringList("actions");
            }
            // A trigger with no actions is left out of the map, so the enchant does not react to
            // it.
            if (list.isEmpty()) {
                problems.add("effects." + trigger + ": nessuna azione, l'effetto viene ignorato");
                continue;
            }
            out.put(parsed, ActionSpec.parseAll(list));
        }
        return out;
    }

    /** Enchantment-table cost: accept both `minimum-cost: 5` and the table {base:, per-level:}. */
    private static EnchantDefinition.Cost cost(ConfigurationSection s, String path, EnchantDefinition.Cost fallback,
                                               Problems problems) {
        Object raw = s.get(path);
        if (raw == null) return fallback;
        if (raw instanceof ConfigurationSection sub) {
            // In the table form, each missing key keeps the fallback's part, e.g. {base: 5} for
            // minimum-cost gives Cost(5, 10).
            return new EnchantDefinition.Cost(sub.getInt("base", fallback.base()), sub.getInt("per-level", fallback.perLevel()));
        }
        // Plain value: the base, optionally followed by the per-level growth.
        String[] parts = String.valueOf(raw).trim().split("\\s+");
        try {
            int base = Integer.parseInt(parts[0]);
            int per = parts.length > 1 ? Integer.parseInt(parts[1]) : fallback.perLevel();
            return new EnchantDefinition.Cost(base, per);
        } catch (RuntimeException wrong) {
            problems.bad(path, raw, "un numero intero, oppure base e crescita per livello");
            return fallback;
        }
    }

    /** List or single string, lowercased. The first alias present wins, otherwise []. */
    private static List<String> lowerList(ConfigurationSection s, String... paths) {
        for (String path : paths) {
            // Only presence decides, so an alias that is present but empty still wins: slot: []
            // returns an empty list without looking at active-slots.
            if (!s.contains(path)) continue;
            Object raw = s.get(path);
            List<String> out = new ArrayList<>();
            if (raw instanceof List<?> list) {
                for (Object o : list) {
                    String v = String.valueOf(o).trim().toLowerCase(Locale.ROOT);
                    if (!v.isEmpty()) out.add(v);
                }
            } else if (raw != null) {
                String v = String.valueOf(raw).trim().toLowerCase(Locale.ROOT);
                if (!v.isEmpty()) out.add(v);
            }
            return out;
        }
        return List.of();
    }

    private static int clamp(ConfigurationSection s, Problems problems, String path, int fallback, int min, int max) {
        // An absent key returns the default silently; a present value outside the range is
        // reported and replaced by the default, not capped at the bound: max-level 300 becomes 1,
        // not 255.
        if (!s.contains(path)) return fallback;
        int v = s.getInt(path, fallback);
        if (v < min || v > max) {
            problems.bad(path, v, "un intero fra " + min + " e " + max);
            return fallback;
        }
        return v;
    }
}
