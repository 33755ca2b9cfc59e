/*
 * Loads recipe specs from every file in the recipes folder and registers each enabled non-anvil
 * spec with the server, keeping the accepted keys so the next load can remove them first. Each
 * load builds fresh id and key maps and swaps them in whole. It then turns each spec into the
 * matching Bukkit recipe type, resolving ingredients and results to a custom item, a custom block
 * item or a vanilla material, in that order. Recipes past the license limit are listed as
 * deferred, and parsing and resolution issues are collected as problems. The listener reads
 * byRecipeKey and anvilRecipes to check crafts and to serve anvil results.
 */
package net.lorletix.customizer.recipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.config.ConfigFile;
import net.lorletix.customizer.license.Limits;
import net.lorletix.customizer.model.Keys;
import net.lorletix.customizer.model.Materials;
import net.lorletix.customizer.model.Problems;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;

/**
 * Le ricette: si caricano dalla cartella "recipes" e si registrano presso il
 * server. Quelle d'incudine non si registrano: le gestisce il RecipeListener.
 */
public final class RecipeService {

    /**
     * Prepended to the sanitised id to form each registered key; the listener strips it off to
     * look the spec up.
     */
    public static final String RECIPE_PREFIX = "recipe_";

    private final CustomizerCore core;

    /**
     * Maps each lower-cased id to its spec, in load order. It is replaced whole on each load,
     * never edited in place.
     */
    private volatile Map<String, RecipeSpec> specs = new LinkedHashMap<>();
    /** chiave cercabile -> spec, per riconoscere le nostre al craft. */
    private volatile Map<String, RecipeSpec> byKey = new LinkedHashMap<>();
    /**
     * Holds only the keys the server accepted, so unregisterAll removes exactly those.
     */
    private final List<NamespacedKey> registered = new ArrayList<>();
    /** ricette non caricate perche' oltre il limite della licenza. */
    private volatile List<String> deferred = new ArrayList<>();
    private final Problems problems = new Problems();

    public RecipeService(CustomizerCore core) {
        this.core = core;
    }

    public void load() {
        // Removes the previous load's recipes before anything else, so a changed spec does not
        // leave its old version registered.
        unregisterAll();

        Map<String, RecipeSpec> map = new LinkedHashMap<>();
        Map<String, RecipeSpec> keys = new LinkedHashMap<>();
        List<String> over = new ArrayList<>();
        problems.clear();

        Limits limits = core.license().limits();

        for (ConfigFile file : core.configs().inFolder("recipes")) {
            for (String id : file.keys("")) {
                // This top-level key holds the file's format version and is not a recipe.
                if (id.equals("config-version")) continue;
                ConfigurationSection s = file.section(id);
                if (s == null) {
                    problems.add(file.id() + " -> " + id + ": non e' una sezione");
                    continue;
                }
                String low = id.toLowerCase(Locale.ROOT);

                // Ids clash regardless of case. The first one loaded wins; any later one is
                // reported and skipped.
                if (map.containsKey(low)) {
                    problems.add(file.id() + " -> " + id + ": id gia' definito in "
                            + map.get(low).source() + ", questa viene ignorata");
                    continue;
                }
                // The limit is checked against specs already accepted, so sections that fail to
                // parse don't use up the allowance. Everything past the limit is listed as
                // deferred without being parsed.
                if (!limits.allowsAnotherRecipe(map.size())) {
                    over.add(low);
                    continue;
                }
                RecipeSpec spec = RecipeParser.parse(low, s, file.id(), problems);
                if (spec == null) continue;

                map.put(low, spec);
                // Indexed by the sanitised id so it matches the suffix that keyOf puts after the
                // prefix.
                keys.put(Keys.sanitise(low), spec);
            }
        }

        // Because fully built maps are assigned to the volatile fields, readers see either the old
        // set or the new one, never half a load.
        this.specs = map;
        this.byKey = keys;
        this.deferred = over;

        registerAll();
    }

    private void registerAll() {
        for (RecipeSpec spec : specs.values()) {
            if (!spec.enabled()) continue;
            // Anvil specs stay unregistered; the listener serves them by hand.
            if (spec.type() == RecipeSpec.Type.ANVIL) continue;
            try {
                Recipe r = build(spec);
                // Null covers an unresolved ingredient or result, which choiceOf and resolve have
                // already reported, and any type that build does not handle.
                if (r == null) continue;
                Bukkit.addRecipe(r);
                // Only recipes the server accepted are recorded, so registeredCount can be lower
                // than count.
                registered.add(keyOf(spec));
            } catch (final Throwable t) {
                // Una forma impossibile la rifiuta il server: meglio tenerla
                // per noi che lasciare che uccida l'avvio.
                problems.add(spec.id() + ": il server ha rifiutato la ricetta ("
                        + t.getClass().getSimpleName() + ": " + t.getMessage() + ")");
            }
        }
    }

    public void unregisterAll() {
        for (NamespacedKey key : registered) {
            try {
                Bukkit.removeRecipe(key);
            } catch (Throwable ignored) {
            }
        }
        // The list is cleared even if some removals failed, so the next load starts from an empty
        // list.
        registered.clear();
    }

    private NamespacedKey keyOf(RecipeSpec spec) {
        return Keys.key(RECIPE_PREFIX + Keys.sanitise(spec.id()));
    }

    // =================================================================
    //  Costruzione della ricetta Bukkit
    // =================================================================

    private Recipe build(RecipeSpec spec) {
        ItemStack result = resolve(spec.result(), spec.resultAmount(), spec.id());
        if (result == null) return null;

        NamespacedKey key = keyOf(spec);

        switch (spec.type()) {
            case SHAPED -> {
                ShapedRecipe r = new ShapedRecipe(key, result);
                // The shape goes in before the ingredients because Bukkit's setIngredient expects
                // the symbol to appear in the shape already.
                r.shape(spec.shape().toArray(new String[0]));
                for (Map.Entry<String, String> e : spec.ingredients().entrySet()) {
                    RecipeChoice ch = choiceOf(e.getValue(), spec.id());
                    // One unknown ingredient drops the whole recipe.
                    if (ch == null) return null;
                    // Only the first character of each ingredient key is used as the symbol.
                    r.setIngredient(e.getKey().charAt(0), ch);
                }
                if (!spec.group().isBlank()) r.setGroup(spec.group());
                return r;
            }
            case SHAPELESS -> {
                ShapelessRecipe r = new ShapelessRecipe(key, result);
                for (String input : spec.inputs()) {
                    RecipeChoice ch = choiceOf(input, spec.id());
                    if (ch == null) return null;
                    r.addIngredient(ch);
                }
                if (!spec.group().isBlank()) r.setGroup(spec.group());
                return r;
            }
            case FURNACE -> {
                RecipeChoice in = choiceOf(spec.firstInput(), spec.id());
                // The four cooking types are built the same way: first input, experience and cook
                // time, all taken from the spec.
                return in == null ? null : new FurnaceRecipe(key, result, in, spec.experience(), spec.cookTime());
            }
            case BLASTING -> {
                RecipeChoice in = choiceOf(spec.firstInput(), spec.id());
                return in == null ? null : new BlastingRecipe(key, result, in, spec.experience(), spec.cookTime());
            }
            case SMOKING -> {
                RecipeChoice in = choiceOf(spec.firstInput(), spec.id());
                return in == null ? null : new SmokingRecipe(key, result, in, spec.experience(), spec.cookTime());
            }
            case CAMPFIRE -> {
                RecipeChoice in = choiceOf(spec.firstInput(), spec.id());
                return in == null ? null : new CampfireRecipe(key, result, in, spec.experience(), spec.cookTime());
            }
            case STONECUTTING -> {
                RecipeChoice in = choiceOf(spec.firstInput(), spec.id());
                return in == null ? null : new StonecuttingRecipe(key, result, in);
            }
            case SMITHING -> {
                // Input 0 is the base and input 1 the addition; an optional input 2 is the
                // template.
                RecipeChoice base = choiceOf(spec.inputs().get(0), spec.id());
                RecipeChoice add = choiceOf(spec.inputs().get(1), spec.id());
                if (base == null || add == null) return null;
                // Senza terzo ingrediente il modello e' quello di potenziamento in netherite.
                RecipeChoice template = spec.inputs().size() > 2
                        ? choiceOf(spec.inputs().get(2), spec.id())
                        : new RecipeChoice.MaterialChoice(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE);
                if (template == null) return null;
                return new SmithingTransformRecipe(key, result, template, base, add);
            }
            default -> {
                return null;
            }
        }
    }

    /** Un ingrediente: exact match se e' un nostro item, material altrimenti. */
    public RecipeChoice choiceOf(String input, String recipeId) {
        if (input == null || input.isBlank()) return null;

        ItemStack custom = core.items().stack(input);
        // A custom item becomes an exact choice, so the grid must hold that exact stack, not just
        // the same material.
        if (custom != null) return new RecipeChoice.ExactChoice(custom);

        ItemStack block = core.blocks().itemFor(input);
        if (block != null) return new RecipeChoice.ExactChoice(block);

        Material mat = Materials.of(input);
        if (mat != null) return new RecipeChoice.MaterialChoice(mat);

        // Reaching this point means none of the three lookups knew the name, so it is reported
        // both to problems and to diagnostics.
        problems.add(recipeId + ": non so cosa sia l'ingrediente '" + input + "'");
        core.diagnostics().missing("item", input.toLowerCase(Locale.ROOT),
                "ingrediente della ricetta " + recipeId);
        return null;
    }

    public ItemStack resolve(String result, int amount, String recipeId) {
        // Custom items get the amount as given. Block items and materials are clamped to at least
        // 1, so an amount of 0 or -3 yields a single item.
        ItemStack custom = core.items().stack(result, amount);
        if (custom != null) return custom;

        ItemStack block = core.blocks().itemFor(result);
        if (block != null) {
            block.setAmount(Math.max(1, amount));
            return block;
        }

        Material mat = Materials.of(result);
        if (mat != null) return new ItemStack(mat, Math.max(1, amount));

        problems.add(recipeId + ": non so cosa sia il risultato '" + result + "'");
        // A null result name is logged as "?".
        core.diagnostics().missing("item", result == null ? "?" : result.toLowerCase(Locale.ROOT),
                "risultato della ricetta " + recipeId);
        return null;
    }

    // =================================================================
    //  API
    // =================================================================

    public RecipeSpec get(String id) {
        return id == null ? null : specs.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<RecipeSpec> all() {
        // Returns a live view of the map current at call time; after a reload the view still shows
        // that older map.
        return specs.values();
    }

    public List<String> ids() {
        // Returns a copy, unaffected by later loads.
        return List.copyOf(specs.keySet());
    }

    public int count() {
        return specs.size();
    }

    public int registeredCount() {
        return registered.size();
    }

    public int anvilCount() {
        int n = 0;
        // Counts only enabled anvil specs, the same set anvilRecipes returns.
        for (RecipeSpec spec : specs.values()) {
            if (spec.enabled() && spec.type() == RecipeSpec.Type.ANVIL) n++;
        }
        return n;
    }

    public List<String> deferred() {
        return List.copyOf(deferred);
    }

    public List<String> problems() {
        return problems.all();
    }

    /** La spec dietro una chiave namespaced, se e' nostra. */
    public RecipeSpec byRecipeKey(String recipeSuffix) {
        // Expects the key part without the prefix, already sanitised; the lookup is exact and
        // case-sensitive.
        return recipeSuffix == null ? null : byKey.get(recipeSuffix);
    }

    /** Le sole ricette d'incudine: quelle sono gestite a mano dal listener. */
    public List<RecipeSpec> anvilRecipes() {
        // Builds a new list on each call, in load order, and this order is the one the listener
        // tries anvil specs in.
        List<RecipeSpec> out = new ArrayList<>();
        for (RecipeSpec spec : specs.values()) {
            if (spec.enabled() && spec.type() == RecipeSpec.Type.ANVIL) out.add(spec);
        }
        return out;
    }
}
