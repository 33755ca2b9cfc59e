/*
 * Loads mob definitions from every config file in the mobs folder into a map keyed by lower-cased
 * id, and maps a spawned entity back to its definition through the id stored in its persistent
 * data. load() builds new collections locally and then assigns each volatile field whole. Ids
 * refused by the license limit go to a deferred list instead of being parsed. definitionOf uses
 * that list to report a deferred mob differently from an unknown one.
 */
package net.lorletix.customizer.mob;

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
import net.lorletix.customizer.model.Problems;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * The loaded mobs, and the mapping from a spawned entity to its
 * definition.
 */
public final class MobRegistry {

    private final CustomizerCore core;
    /**
     * LinkedHashMap keeps file and key order, so all() and ids() follow the order of the config.
     */
    private volatile Map<String, MobDefinition> definitions = new LinkedHashMap<>();
    private volatile List<String> deferred = new ArrayList<>();
    private final Problems problems = new Problems();
    private volatile boolean anyNeedsTicking;

    public MobRegistry(CustomizerCore core) {
        this.core = core;
    }

    public void load() {
        Map<String, MobDefinition> loaded = new LinkedHashMap<>();
        List<String> notLoaded = new ArrayList<>();
        boolean ticking = false;
        // The same Problems instance is cleared at the start of each load rather than replaced.
        problems.clear();
        Limits limits = core.license().limits();

        for (ConfigFile file : core.configs().inFolder("mobs")) {
            for (String id : file.keys("")) {
                if (id.equals("config-version")) continue;
                ConfigurationSection section = file.section(id);
                if (section == null) {
                    problems.add(file.id() + " -> " + id + ": non e' una sezione");
                    continue;
                }
                String key = id.toLowerCase(Locale.ROOT);
                // The duplicate check uses the lower-cased key, so Zombie in one file and zombie
                // in another collide. The first one loaded is kept.
                if (loaded.containsKey(key)) {
                    problems.add(file.id() + " -> " + id + ": id gia' definito in "
                            + loaded.get(key).source() + ", questo viene ignorato");
                    continue;
                }
                // The limit is checked against the count loaded so far, before parsing.
                // Non-sections and duplicates are handled earlier, so they are reported rather
                // than deferred.
                if (!limits.allowsAnotherMob(loaded.size())) {
                    notLoaded.add(key);
                    continue;
                }
                MobDefinition definition = MobParser.parse(key, section, file.id(), problems);
                // A null from the parser skips the id without adding it to the deferred list.
                if (definition == null) continue;
                loaded.put(key, definition);
                // A ticking definition only enables ticking when the limits allow bosses.
                if (definition.needsTicking() && limits.bosses()) ticking = true;
            }
        }

        definitions = loaded;
        deferred = notLoaded;
        anyNeedsTicking = ticking;
    }

    public MobDefinition get(String id) {
        // Lower-cases the lookup, so get("Zombie") finds the key zombie. A null id gives null.
        return id == null ? null : definitions.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean has(String id) {
        return get(id) != null;
    }

    public Collection<MobDefinition> all() {
        // Returns the live view of the current map. After a reload, that view still shows the
        // previous set.
        return definitions.values();
    }

    public List<String> ids() {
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

    public boolean anyNeedsTicking() {
        return anyNeedsTicking;
    }

    public int bossCount() {
        int boss = 0;
        for (MobDefinition definition : definitions.values()) {
            if (definition.boss()) boss++;
        }
        return boss;
    }

    /** The id a living entity carries, or {@code null} for a vanilla one. */
    public String idOf(Entity entity) {
        if (entity == null) return null;
        try {
            PersistentDataContainer container = entity.getPersistentDataContainer();
            // An empty container returns early as vanilla, without a lookup by key.
            if (container.isEmpty()) return null;
            return container.get(Keys.MOB, PersistentDataType.STRING);
        } catch (Throwable ignored) {
            // A mob we cannot read is treated as vanilla.
            return null;
        }
    }

    /** The definition a living entity carries, or {@code null}. */
    public MobDefinition definitionOf(Entity entity) {
        String id = idOf(entity);
        if (id == null) return null;
        // Looks up the stored id exactly, without the lower-casing that get() applies.
        MobDefinition definition = definitions.get(id);
        if (definition != null) return definition;
        // An id that was refused by the limit is reported as deferred. Any other unknown id is
        // reported as missing.
        if (deferred.contains(id)) core.diagnostics().deferred("mob", id);
        else core.diagnostics().missing("mob", id, "trovato su un'entita' viva");
        return null;
    }
}
