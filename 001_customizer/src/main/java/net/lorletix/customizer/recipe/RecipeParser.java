/*
 * Turns one configuration section into a RecipeSpec. parse reads the type, the result and every
 * optional field with its default, then validate checks only the fields that the chosen type
 * needs. Any failure is reported to a Problems scoped to the source and id, and parse then returns
 * null. ingredients builds the letter map used by shaped recipes, and flatten later lays a
 * finished spec's shape out as a flat list of slots.
 */
package net.lorletix.customizer.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lorletix.customizer.model.Problems;
import net.lorletix.customizer.model.Yaml;

import org.bukkit.configuration.ConfigurationSection;

/**
 * La ricetta scritta a mano.
 *
 * La forma si legge come si disegna: fino a tre righe, e dove non va niente
 * c'e' lo spazio. Gli ingredienti hanno un nome di una lettera.
 *
 *   shape:
 *     - "SSS"
 *     - " B "
 *     - " B "
 *   ingredients:
 *     S: stone
 *     B: stick
 */
public final class RecipeParser {

    private RecipeParser() {}

    /**
     * Returns null both for a missing section and for any rejected recipe, so callers must skip
     * null. Problems are labelled "source -> id" with the id as written, but the stored id is
     * lower-cased in Locale.ROOT, so "Pickaxe" and "pickaxe" end up with the same id.
     */
    public static RecipeSpec parse(String id, ConfigurationSection s,
                                   String source, Problems problems) {
        if (s == null) return null;
        Problems here = problems.in(source + " -> " + id);

        // An unknown or absent type is rejected first. The message echoes the raw value, or "?"
        // when the key is missing, and lists the accepted primary names.
        RecipeSpec.Type type = RecipeSpec.Type.of(Yaml.first(s, "type"));
        if (type == null) {
            here.bad("type", s.getString("type", "?"),
                    "uno fra: " + RecipeSpec.Type.accepted());
            return null;
        }

        // L'unico campo che non ha un default sensato: senza non c'e' ricetta.
        String result = Yaml.first(s, "result");
        if (result == null || result.isBlank()) {
            here.add("manca 'result': questa ricetta viene saltata");
            return null;
        }

        // The bounds 1 and 99 match the range RecipeSpec clamps to again, so an amount outside
        // 1..99 never reaches the record.
        int resultAmount = Yaml.clamped(s, here, 1, 99, 1, "amount");

        List<String> shape = Yaml.stringList(s, "shape");
        Map<String, String> ingredients = ingredients(s);
        // 'inputs' wins. The singular 'input' is read only when the plural gives an empty list, so
        // a section with both keeps just 'inputs'.
        List<String> inputs = Yaml.stringList(s, "inputs");
        if (inputs.isEmpty()) inputs = Yaml.stringList(s, "input");

        // These are read for every type with fixed defaults (cook time 200, experience 0.1, 5
        // levels, enabled) even when the type ignores them. RecipeSpec later raises cookTime to at
        // least 1 and keeps levelCost in 0..64.
        int cookTime = s.getInt("cook-time", 200);
        float experience = (float) s.getDouble("experience", 0.1);
        int levelCost = s.getInt("level-cost", 5);
        boolean enabled = s.getBoolean("enabled", true);
        String permission = s.getString("permission", "");
        String group = s.getString("group", "");

        // Validation runs after everything is read, so it sees the resolved shape, ingredients and
        // inputs, with 'input' already folded in.
        if (!validate(type, shape, ingredients, inputs, here)) return null;

        return new RecipeSpec(id.toLowerCase(Locale.ROOT), source, type, result,
                resultAmount, shape, ingredients, inputs, cookTime, experience,
                levelCost, enabled, permission, group);
    }

    /**
     * Applies one rule set per type and stops at the first violation, reporting it and returning
     * false. Arrow cases do not fall through, so SHAPED never reaches the SHAPELESS checks. The
     * cooking types and STONECUTTING land in default and need only one input.
     */
    private static boolean validate(RecipeSpec.Type type, List<String> shape,
                                    Map<String, String> ingredients,
                                    List<String> inputs, Problems here) {
        switch (type) {
            case SHAPED -> {
                if (shape.isEmpty()) {
                    here.add("una ricetta con la forma vuole 'forma': "
                            + "tre righe di tre caratteri, con uno spazio dove non va niente");
                    return false;
                }
                if (shape.size() > 3) {
                    here.bad("shape", shape.size() + " righe", "al massimo 3 righe");
                    return false;
                }
                // Every row must be as wide as the first, so "SS" over "S" is rejected and must be
                // written "SS" over "S ". The width limit of 3 is checked in the same pass, so a
                // first row of "SSSS" fails there.
                int len = shape.get(0).length();
                for (String row : shape) {
                    if (row.length() != len) {
                        here.add("le righe di 'forma' devono essere tutte lunghe uguale: "
                                + "metti uno spazio dove non va niente");
                        return false;
                    }
                    if (row.length() > 3) {
                        here.bad("shape", row, "al massimo 3 caratteri per riga");
                        return false;
                    }
                }
                // Each non-space letter must be a key of ingredients. The keys are single first
                // characters, so the letter must equal the first character of some ingredient key.
                for (String row : shape) {
                    for (char c : row.toCharArray()) {
                        if (c == ' ') continue;
                        if (!ingredients.containsKey(String.valueOf(c))) {
                            here.add("nella forma c'e' la lettera '" + c
                                    + "' ma 'ingredienti' non dice cosa sia");
                            return false;
                        }
                    }
                }
                // Only reached when the shape is all spaces, since any letter would already have
                // failed the lookup above.
                if (ingredients.isEmpty()) {
                    here.add("manca 'ingredients'");
                    return false;
                }
            }
            case SHAPELESS -> {
                if (inputs.isEmpty()) {
                    here.add("una ricetta shapeless vuole 'inputs': "
                            + "l'elenco di cosa ci va dentro");
                    return false;
                }
                // Up to nine inputs, the same cell count as a full 3x3 shape.
                if (inputs.size() > 9) {
                    here.bad("inputs", inputs.size(), "al massimo 9");
                    return false;
                }
            }
            case SMITHING -> {
                // At least two inputs are required; more are accepted, with no upper bound
                // checked.
                if (inputs.size() < 2) {
                    here.add("la fucina vuole almeno due ingredienti: "
                            + "la base e l'aggiunta. Il terzo, se c'e', e' il modello.");
                    return false;
                }
            }
            case ANVIL -> {
                if (inputs.size() < 2) {
                    here.add("l'incudine vuole due ingredienti: quello a sinistra e quello a destra");
                    return false;
                }
            }
            default -> {
                if (inputs.isEmpty()) {
                    here.add("manca 'ingrediente': cosa si mette dentro");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * "ingredients" ha chiavi 'lettera: materiale'; di ogni chiave si tiene
     * la prima lettera.
     */
    private static Map<String, String> ingredients(ConfigurationSection s) {
        ConfigurationSection sub = Yaml.sectionOf(s, "ingredients");
        if (sub == null) return Map.of();
        Map<String, String> out = new LinkedHashMap<>();
        for (String key : sub.getKeys(false)) {
            String value = sub.getString(key);
            // Blank values are skipped instead of reported, so their letter then fails the shape
            // lookup in validate.
            if (value == null || value.isBlank()) continue;
            // Duplicate first letters overwrite. With keys "Sa: stone" and "Sb: dirt" the map
            // holds S -> dirt, at the position where S first appeared.
            out.put(key.substring(0, 1), value.trim());
        }
        return out;
    }

    /**
     * La forma aperta in caselle (fino a nove), nell'ordine in cui sono scritte.
     * null = spazio.
     */
    public static List<String> flatten(RecipeSpec spec) {
        // For the shape "SSS", " B ", " B " with S -> stone and B -> stick, the result is stone,
        // stone, stone, null, stick, null, null, stick, null. A two-row shape yields six entries,
        // because nothing pads the list to nine.
        List<String> out = new ArrayList<>(9);
        for (String row : spec.shape()) {
            for (char c : row.toCharArray()) {
                // A letter missing from ingredients also becomes null, which validate rules out
                // for specs built by parse.
                out.add(c == ' ' ? null : spec.ingredients().get(String.valueOf(c)));
            }
        }
        return out;
    }
}
