/*
 * Builds one ItemDefinition from a YAML section through static methods only. It reports problems
 * to a sink scoped to "source -> id" and keeps going. parse returns null only for a missing
 * section or a missing, invalid or non-holdable material. Other bad values are bounded, defaulted
 * or dropped one by one. Enchantments, attributes and behaviours each have their own helper that
 * keeps the section's key order. The revision is either declared in the section or derived from
 * its content.
 */
package net.lorletix.customizer.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.lorletix.customizer.model.ActionSpec;
import net.lorletix.customizer.model.Behaviour;
import net.lorletix.customizer.model.Materials;
import net.lorletix.customizer.model.ModelBinding;
import net.lorletix.customizer.model.Problems;
import net.lorletix.customizer.model.Yaml;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Da una sezione YAML a una {@link ItemDefinition}. Se un dettaglio e' sbagliato, quello salta e
 * tutto il resto entra lo stesso.
 *
 * L'unico vero e proprio rifiuto e' il materiale, e anche li' solo per quella definizione: le
 * altre definizioni nel file non ne risentono.
 */
public final class ItemParser {

    /**
     * Not instantiable: every entry point is static.
     */
    private ItemParser() {
    }

    /**
     * @param id nome interno della definizione
     */
    public static ItemDefinition parse(String id, ConfigurationSection section, String source,
                                       ModelBinding.Mode modelMode, String namespace, Problems problems) {
        // A missing section yields null without any report.
        if (section == null) {
            return null;
        }
        // Every problem below carries this prefix, for example "items.yml -> sword", so the
        // messages point at the exact definition.
        Problems here = problems.in(source + " -> " + id);

        Material material = Materials.of(Yaml.first(section, "material"));
        if (material == null) {
            here.add("manca 'materiale' (o non e' un materiale valido): questa definizione viene "
                    + "saltata, le altre del file no");
            return null;
        }
        // A material that exists but can't be held as an item is rejected as well, again only for
        // this definition.
        if (!Materials.isItem(material)) {
            here.bad("material", material.name(), "un materiale che si puo' tenere in mano");
            return null;
        }

        String name = Yaml.first(section, "name");
        List<String> lore = Yaml.stringList(section, "lore");
        ModelBinding model = ModelBinding.parse(Yaml.first(section, "model"),
                Yaml.intOrNull(section, "model-data"),
                Yaml.stringList(section, "model-strings"),
                modelMode, namespace, here.sink());

        // The first two numbers are the allowed range. The amount range matches the 1..99 clamp in
        // the factory, and a max-stack of 0 is the value the factory treats as unset.
        int amount = Yaml.clamped(section, here, 1, 99, 1, "amount");
        int maxStack = Yaml.clamped(section, here, 0, 99, 0, "max-stack");
        int damage = Yaml.clamped(section, here, 0, 100000, 0, "damage");
        // Left as null when absent, and the factory then keeps the material's durability.
        Integer maxDamage = Yaml.intOrNull(section, "max-damage");
        boolean unbreakable = Yaml.bool(section, false, "unbreakable");
        // Null when neither key is present, which the factory reads as no glint override.
        Boolean glint = Yaml.boolOrNull(section, "glint", "glow");
        boolean keepDefaults = Yaml.bool(section, true, "keep-default-attributes");
        // Flags and tags are lower-cased into sets, so duplicates written in different cases
        // collapse into one entry.
        Set<String> flags = Yaml.lowerSet(Yaml.stringList(section, "flags"));
        Set<String> tags = Yaml.lowerSet(Yaml.stringList(section, "tags"));

        Map<String, Integer> enchantments = enchantments(section, here);
        List<ItemDefinition.AttributeSpec> attributes = attributes(section, here);
        Map<Behaviour.Trigger, Behaviour> behaviours = behaviours(section, here);

        String placesBlock = Yaml.first(section, "places-block");
        // A missing permission is stored as an empty string rather than null.
        String permission = Yaml.first(section, "permission");
        // Di default e' piazzabile solo se indica un blocco da piazzare
        boolean placeable = Yaml.bool(section, placesBlock != null && !placesBlock.isBlank(),
                "placeable");

        // The id is lower-cased, so "Sword" and "sword" in the config produce the same id.
        return new ItemDefinition(
                id.toLowerCase(Locale.ROOT), source, revisionOf(section), material.name(), amount,
                name, lore, model, unbreakable, maxStack, glint, damage, maxDamage, flags,
                enchantments, attributes, keepDefaults, behaviours, placesBlock, placeable,
                permission == null ? "" : permission, tags);
    }

    private static Map<String, Integer> enchantments(ConfigurationSection section, Problems problems) {
        ConfigurationSection node = Yaml.sectionOf(section, "enchantments");
        if (node == null) {
            return Map.of();
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String key : node.getKeys(false)) {
            // getInt returns the default when the key holds something that isn't a number, so
            // "sharpness: abc" becomes level 1 instead of a reported error.
            int level = node.getInt(key, 1);
            if (level < 1 || level > 255) {
                problems.bad("incantesimi." + key, level, "un livello fra 1 e 255");
                continue;
            }
            // Only the name is lower-cased here. Whether it exists is checked later by the
            // factory, which reports unknown names at build time.
            out.put(key.toLowerCase(Locale.ROOT), level);
        }
        return out;
    }

    private static List<ItemDefinition.AttributeSpec> attributes(ConfigurationSection section,
                                                                 Problems problems) {
        ConfigurationSection node = Yaml.sectionOf(section, "attributes");
        if (node == null) {
            return List.of();
        }
        List<ItemDefinition.AttributeSpec> out = new ArrayList<>();
        for (String key : node.getKeys(false)) {
            String attribute = key.toLowerCase(Locale.ROOT);
            Object raw = node.get(key);
            // The long form allows amount, operation and slot, and missing fields default to 0,
            // add_number and any.
            if (raw instanceof ConfigurationSection child) {
                double amount = child.getDouble("amount", 0d);
                String operation = child.getString("operation", "add_number");
                String slot = child.getString("slot", "any");
                out.add(new ItemDefinition.AttributeSpec(attribute, amount,
                        operation.toLowerCase(Locale.ROOT), slot.toLowerCase(Locale.ROOT)));
            } else if (raw instanceof Number number) {
                out.add(new ItemDefinition.AttributeSpec(attribute, number.doubleValue(),
                        "add_number", "any"));
            } else {
                problems.bad("attributi." + key, raw, "un numero, oppure una sezione con "
                        + "valore/operazione/slot");
            }
        }
        return out;
    }

    private static Map<Behaviour.Trigger, Behaviour> behaviours(ConfigurationSection section,
                                                                Problems problems) {
        // Both spellings of the section name are accepted.
        ConfigurationSection node = Yaml.sectionOf(section, "behaviours", "behaviors");
        if (node == null) {
            return Map.of();
        }
        Map<Behaviour.Trigger, Behaviour> out = new LinkedHashMap<>();
        for (String key : node.getKeys(false)) {
            Behaviour.Trigger trigger = Behaviour.Trigger.of(key);
            if (trigger == null) {
                // An unknown trigger name is reported together with the list of accepted names,
                // and only that trigger is skipped.
                problems.bad("comportamenti." + key, key, "uno fra: " + Behaviour.Trigger.accepted());
                continue;
            }
            // A null child means the value is not a section, and a plain list then takes the short
            // form below.
            ConfigurationSection child = node.getConfigurationSection(key);
            Behaviour behaviour = behaviour(trigger, child, node, key,
                    problems.in("comportamenti." + key));
            if (behaviour != null) {
                out.put(trigger, behaviour);
            }
        }
        return out;
    }

    private static Behaviour behaviour(Behaviour.Trigger trigger, ConfigurationSection child,
                                       ConfigurationSection parent, String key, Problems problems) {
        if (child == null) {
            // Forma corta: solo l'elenco di azioni, con i valori predefiniti
            List<String> lines = parent.getStringList(key);
            if (lines.isEmpty()) {
                problems.add("non contiene ne' una lista di azioni "
                        + "ne' una sezione con dentro 'azioni'. Il comportamento viene ignorato.");
                return null;
            }
            // The short form uses fixed defaults: no cooldown, chance 1, no consume, no durability
            // cost, no permission, the trigger's own cancel default and an interval of 20.
            return new Behaviour(trigger, 0L, 1d, false, 0, "", trigger.cancellable(),
                    20L, ActionSpec.parseAll(lines));
        }
        List<String> lines = child.getStringList("actions");
        // A section without actions is dropped rather than kept as a behaviour that could never do
        // anything.
        if (lines.isEmpty()) {
            problems.add("non ha nessuna azione: il comportamento viene ignorato.");
            return null;
        }
        long cooldown = Yaml.millis(child.getString("cooldown", "0"), 0L, "attesa", problems);
        double chance = child.getDouble("chance", 1d);
        // An out-of-range chance such as 1.5 is reported and replaced by 1, meaning always.
        if (chance < 0 || chance > 1) {
            problems.bad("probabilita", chance, "un numero fra 0.0 e 1.0");
            chance = 1d;
        }
        boolean consume = child.getBoolean("consume", false);
        int durability = child.getInt("durability-cost", 0);
        String permission = child.getString("permission", "");
        // Unless set, cancelling follows the trigger's own default.
        boolean cancel = child.getBoolean("cancel", trigger.cancellable());
        long interval = child.getLong("interval", 20L);
        return new Behaviour(trigger, cooldown, chance, consume, durability, permission, cancel,
                interval, ActionSpec.parseAll(lines));
    }

    /**
     * La revisione dichiarata nella sezione, se positiva; altrimenti un valore ricavato dal
     * contenuto della sezione.
     */
    static int revisionOf(ConfigurationSection section) {
        // Only a positive declared value is used, so 0 or a negative number falls through to the
        // derived one.
        int declared = section.getInt("revision", 0);
        if (declared > 0) {
            return declared;
        }
        // Senza una revisione scritta, ne ricaviamo una: cambia se cambia il contenuto della sezione
        return Math.abs(section.getValues(true).toString().hashCode());
    }
}
