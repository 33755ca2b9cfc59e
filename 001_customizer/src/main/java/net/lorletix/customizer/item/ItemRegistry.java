/*
 * Loads item definitions from every config file in the items folder into a map keyed by id. It
 * answers lookups by id, or by the id and revision written in a stack's persistent data. load
 * builds new collections and assigns them to the volatile fields only at the end. Ids refused by
 * the license limit are kept as deferred, so definitionOf can report them differently from unknown
 * ids. The triggers used by loaded items are collected, so callers can ask uses before doing work
 * for a trigger.
 */
package net.lorletix.customizer.item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.config.ConfigFile;
import net.lorletix.customizer.license.Limits;
import net.lorletix.customizer.model.Behaviour;
import net.lorletix.customizer.model.Keys;
import net.lorletix.customizer.model.ModelBinding;
import net.lorletix.customizer.model.Problems;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Gli item caricati da {@code items/}, e dallo stack in mano alla sua definizione.
 */
public final class ItemRegistry {

    private final CustomizerCore core;
    private final ItemFactory factory;
    /**
     * Replaced as a whole by load and not modified afterwards. The LinkedHashMap keeps ids in file
     * and key order.
     */
    private volatile Map<String, ItemDefinition> definitions = new LinkedHashMap<>();
    /**
     * Lowercased ids skipped because the license limit refused them. They are reported separately
     * from parse problems.
     */
    private volatile List<String> deferred = new ArrayList<>();
    private volatile Set<Behaviour.Trigger> usedTriggers = EnumSet.noneOf(Behaviour.Trigger.class);
    /**
     * A single instance, cleared at the start of each load and filled in place while the load
     * runs.
     */
    private final Problems problems = new Problems();

    public ItemRegistry(CustomizerCore core) {
        this.core = core;
        this.factory = new ItemFactory(core);
    }

    public void load() {
        Map<String, ItemDefinition> loaded = new LinkedHashMap<>();
        List<String> notLoaded = new ArrayList<>();
        Set<Behaviour.Trigger> triggers = EnumSet.noneOf(Behaviour.Trigger.class);
        problems.clear();
        Limits limits = core.license().limits();
        ModelBinding.Mode mode = modelMode();
        String namespace = modelNamespace();

        for (ConfigFile file : core.configs().inFolder("items")) {
            for (String id : file.keys("")) {
                // config-version is a top-level key of the file, not an item.
                if (id.equals("config-version")) continue;
                ConfigurationSection section = file.section(id);
                if (section == null) {
                    problems.add(file.id() + " -> " + id + ": non e' una sezione");
                    continue;
                }
                // Ids are lowercased, so "Ruby_Sword" and "ruby_sword" in two files collide. The
                // first one loaded wins and the later one is listed as a problem.
                String key = id.toLowerCase(Locale.ROOT);
                if (loaded.containsKey(key)) {
                    problems.add(file.id() + " -> " + id + ": id gia' definito in "
                            + loaded.get(key).source() + ", questo viene ignorato");
                    continue;
                }
                // Checked against the number loaded so far and before parsing. An id refused here
                // goes to deferred without being parsed.
                if (!limits.allowsAnotherItem(loaded.size())) {
                    notLoaded.add(key);
                    continue;
                }
                ItemDefinition definition = ItemParser.parse(key, section, file.id(), mode, namespace, problems);
                // ItemParser records its own problems. A null result drops the entry, and it does
                // not count toward the limit.
                if (definition == null) continue;
                loaded.put(key, definition);
                // Adds every trigger this definition reacts to, so uses() can answer without
                // scanning the definitions.
                for (Behaviour.Trigger trigger : Behaviour.Trigger.values()) {
                    if (definition.reactsTo(trigger)) triggers.add(trigger);
                }
            }
        }

        // Assigned only after the loop finishes, so readers never see a map that is still being
        // filled.
        definitions = loaded;
        deferred = notLoaded;
        usedTriggers = triggers;
    }

    /**
     * {@code models.binding} dal config. Con {@code auto} e senza ShadowCustomizerModels non si
     * lega nessun modello: l'item si vede come il suo materiale e non come il cubo viola e nero.
     */
    private ModelBinding.Mode modelMode() {
        ConfigFile main = core.configs().main();
        ModelBinding.Mode mode = ModelBinding.modeOf(main == null ? null : main.getString("models.binding", "auto"),
                problems.sink());
        // With auto and the companion models plugin not reported present by the suite, binding is
        // switched off, so no model is attached.
        if (mode == ModelBinding.Mode.AUTO && !core.suite().isPresent("ShadowCustomizerModels")) {
            return ModelBinding.Mode.NONE;
        }
        return mode;
    }

    /** Il namespace in cui ShadowCustomizerModels scrive i modelli: il suo {@code pack.namespace}. */
    private String modelNamespace() {
        // Reads the companion plugin's config.yml from the folder next to this plugin's data
        // folder. The namespace falls back to "shadow" when the key is absent.
        File file = new File(core.configs().dataFolder().getParentFile(), "ShadowCustomizerModels/config.yml");
        return new ConfigFile("ShadowCustomizerModels/config.yml", file).getString("pack.namespace", "shadow");
    }

    public ItemDefinition get(String id) {
        // A null id gives null. Lowercasing makes lookups ignore case, matching how load stores
        // keys.
        return id == null ? null : definitions.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean has(String id) {
        return get(id) != null;
    }

    public List<String> ids() {
        // An unmodifiable copy, so callers cannot change the registry or see a later reload
        // through it.
        return List.copyOf(definitions.keySet());
    }

    public int count() {
        return definitions.size();
    }

    public List<String> deferred() {
        return List.copyOf(deferred);
    }

    public List<String> problems() {
        return problems.all();
    }

    public boolean uses(Behaviour.Trigger trigger) {
        return usedTriggers.contains(trigger);
    }

    /** Gli id degli item con quel tag, gia' a minuscolo. */
    public Collection<String> withTag(String tag) {
        return definitions.values().stream().filter(d -> d.hasTag(tag)).map(ItemDefinition::id).toList();
    }

    /** Uno stack nuovo della definizione, o {@code null} se l'id non e' un nostro item. */
    public ItemStack stack(String id) {
        ItemDefinition definition = get(id);
        // A fresh stack is built by ItemFactory on every call; null means the id has no loaded
        // definition.
        return definition == null ? null : factory.build(definition);
    }

    public ItemStack stack(String id, int amount) {
        ItemDefinition definition = get(id);
        return definition == null ? null : factory.build(definition, amount);
    }

    /** L'id scritto sullo stack, o {@code null} per un item vanilla. */
    public String idOf(ItemStack stack) {
        return read(stack, Keys.ITEM, PersistentDataType.STRING);
    }

    public boolean isCustom(ItemStack stack) {
        return idOf(stack) != null;
    }

    /** La revisione scritta sullo stack; 0 per gli item che fanno pila, che non la portano. */
    public int revisionOf(ItemStack stack) {
        // A missing revision tag reads as 0.
        Integer revision = read(stack, Keys.ITEM_REVISION, PersistentDataType.INTEGER);
        return revision == null ? 0 : revision;
    }

    /** Vero se lo stack e' stato fatto da una versione precedente della sua definizione. */
    public boolean isStale(ItemStack stack) {
        ItemDefinition definition = get(idOf(stack));
        Integer revision = read(stack, Keys.ITEM_REVISION, PersistentDataType.INTEGER);
        // A stack without a revision tag, or whose id has no loaded definition, is never stale. A
        // stack with revision 3 against a definition at revision 4 is stale.
        return definition != null && revision != null && revision != definition.revision();
    }

    /** La definizione dello stack, o {@code null}. */
    public ItemDefinition definitionOf(ItemStack stack) {
        String id = idOf(stack);
        if (id == null) return null;
        // Uses the stored id as written, then for diagnostics tells a license-deferred id apart
        // from one that is not defined at all.
        ItemDefinition definition = definitions.get(id);
        if (definition != null) return definition;
        if (deferred.contains(id)) core.diagnostics().deferred("item", id);
        else core.diagnostics().missing("item", id, "trovato su un item in gioco");
        return null;
    }

    private static <T> T read(ItemStack stack, NamespacedKey key, PersistentDataType<?, T> type) {
        // A null stack or one without meta gives null before any meta is read.
        if (stack == null || !stack.hasItemMeta()) return null;
        return stack.getItemMeta().getPersistentDataContainer().get(key, type);
    }
}
