package net.lorletix.customizer.block;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.format.TextDecoration;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.config.ConfigFile;
import net.lorletix.customizer.item.ItemDefinition;
import net.lorletix.customizer.license.Limits;
import net.lorletix.customizer.model.Keys;
import net.lorletix.customizer.model.Problems;
import net.lorletix.customizer.model.Yaml;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * I blocchi caricati da {@code blocks/}, ciascuno con il suo stato del blocco nota.
 *
 * <p>Gli stati fissati a mano con {@code stato:} vengono prima; gli altri blocchi prendono i
 * liberi nell'ordine di {@link NoteBlockStates}, nell'ordine in cui sono scritti nei file.
 */
public final class BlockRegistry {

    private final CustomizerCore core;
    private volatile Map<String, BlockDefinition> definitions = new LinkedHashMap<>();
    private volatile Map<String, Integer> states = new LinkedHashMap<>();
    /** Tasto dello stato (acceso e spento) -> id del blocco. */
    private volatile Map<String, String> byVariant = new LinkedHashMap<>();
    private volatile List<String> deferred = new ArrayList<>();
    private volatile Allocator allocator = new Allocator();
    private final Problems problems = new Problems();

    public BlockRegistry(CustomizerCore core) {
        this.core = core;
    }

    /** Gli item vanno caricati prima: un blocco sa cosi' quale item lo piazza. */
    public void load() {
        Map<String, BlockDefinition> loaded = new LinkedHashMap<>();
        List<String> notLoaded = new ArrayList<>();
        problems.clear();
        Limits limits = core.license().limits();

        for (ConfigFile file : core.configs().inFolder("blocks")) {
            for (String id : file.keys("")) {
                if (id.equals("config-version")) continue;
                ConfigurationSection section = file.section(id);
                if (section == null) {
                    problems.add(file.id() + " -> " + id + ": non e' una sezione");
                    continue;
                }
                String key = id.toLowerCase(Locale.ROOT);
                if (loaded.containsKey(key)) {
                    problems.add(file.id() + " -> " + id + ": id gia' definito in "
                            + loaded.get(key).source() + ", questo viene ignorato");
                    continue;
                }
                if (!limits.allowsAnotherBlock(loaded.size())) {
                    notLoaded.add(key);
                    continue;
                }
                loaded.put(key, parse(key, section, file.id()));
            }
        }

        Allocator fresh = new Allocator();
        Map<String, Integer> assigned = new LinkedHashMap<>();
        for (BlockDefinition definition : loaded.values()) {
            if (definition.pinned() < 0) continue;
            if (fresh.take(definition.pinned())) {
                assigned.put(definition.id(), definition.pinned());
            } else {
                problems.add(definition.source() + " -> " + definition.id() + ": lo stato " + definition.pinned()
                        + " e' gia' fissato per un altro blocco, questo prende il primo libero");
            }
        }
        for (Iterator<BlockDefinition> it = loaded.values().iterator(); it.hasNext(); ) {
            BlockDefinition definition = it.next();
            if (assigned.containsKey(definition.id())) continue;
            int state = fresh.next();
            if (state < 0) {
                problems.add(definition.source() + " -> " + definition.id()
                        + ": non resta nessuno stato libero del blocco nota, questo blocco non viene caricato");
                it.remove();
                continue;
            }
            assigned.put(definition.id(), state);
        }
        Map<String, String> variants = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : assigned.entrySet()) {
            variants.put(NoteBlockStates.variantKey(entry.getValue(), false), entry.getKey());
            variants.put(NoteBlockStates.variantKey(entry.getValue(), true), entry.getKey());
        }

        definitions = loaded;
        states = assigned;
        byVariant = variants;
        deferred = notLoaded;
        allocator = fresh;
    }

    private BlockDefinition parse(String id, ConfigurationSection section, String source) {
        Integer pinned = Yaml.intOrNull(section, "stato");
        if (pinned != null && (pinned < 0 || pinned >= NoteBlockStates.TOTAL)) {
            problems.in(source + " -> " + id).bad("stato", pinned,
                    "un numero fra 0 e " + (NoteBlockStates.TOTAL - 1) + ", o niente per il primo libero");
            pinned = null;
        }
        return new BlockDefinition(id, source, Yaml.first(section, "name"), placerOf(id),
                pinned == null ? -1 : pinned);
    }

    /** Il primo item che dichiara {@code places-block} con questo blocco. */
    private String placerOf(String blockId) {
        for (String itemId : core.items().ids()) {
            ItemDefinition item = core.items().get(itemId);
            if (item.hasBlock() && item.placesBlock().equalsIgnoreCase(blockId)) return itemId;
        }
        return null;
    }

    public BlockDefinition get(String id) {
        return id == null ? null : definitions.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean has(String id) {
        return get(id) != null;
    }

    public Collection<BlockDefinition> all() {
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

    public Allocator allocator() {
        return allocator;
    }

    /** Lo stato del blocco, o -1 se l'id non e' un nostro blocco. */
    public int stateOf(String id) {
        Integer state = id == null ? null : states.get(id.toLowerCase(Locale.ROOT));
        return state == null ? -1 : state;
    }

    /** Il blocco nota nello stato del blocco, o {@code null}. */
    public BlockData dataFor(String id) {
        int state = stateOf(id);
        return state < 0 ? null
                : Bukkit.createBlockData("minecraft:note_block[" + NoteBlockStates.variantKey(state, false) + "]");
    }

    /** Quale dei nostri blocchi e' quel blocco, letto dal suo stato; {@code null} se nessuno. */
    public String idAt(Block block) {
        if (block.getType() != Material.NOTE_BLOCK) return null;
        String data = block.getBlockData().getAsString();
        int open = data.indexOf('[');
        return open < 0 ? null : byVariant.get(data.substring(open + 1, data.length() - 1));
    }

    /**
     * Un item nuovo che piazza il blocco: quello dichiarato con {@code places-block}, altrimenti
     * un blocco nota col nome del blocco. {@code null} se l'id non e' un nostro blocco.
     */
    public ItemStack itemFor(String id) {
        BlockDefinition definition = get(id);
        if (definition == null) return null;
        if (definition.itemId() != null) {
            ItemStack stack = core.items().stack(definition.itemId(), 1);
            if (stack != null) return stack;
        }
        ItemStack stack = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(core.messages().parse(definition.name() == null ? definition.id() : definition.name())
                .decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE));
        meta.getPersistentDataContainer().set(Keys.BLOCK, PersistentDataType.STRING, definition.id());
        stack.setItemMeta(meta);
        return stack;
    }

    /** L'id del blocco che lo stack piazza, o {@code null}. */
    public String blockIdOf(ItemStack stack) {
        if (!stack.hasItemMeta()) return null;
        return stack.getItemMeta().getPersistentDataContainer().get(Keys.BLOCK, PersistentDataType.STRING);
    }

    /** Gli stati del blocco nota: quelli fissati a mano, poi i liberi in ordine. */
    public static final class Allocator {

        private final BitSet taken = new BitSet(NoteBlockStates.TOTAL);

        /** Prende quello stato; falso se era gia' preso. */
        boolean take(int state) {
            if (taken.get(state)) return false;
            taken.set(state);
            return true;
        }

        /** Prende il primo stato libero; -1 se non ne resta nessuno. */
        int next() {
            int state = taken.nextClearBit(0);
            if (state >= NoteBlockStates.TOTAL) return -1;
            taken.set(state);
            return state;
        }

        /** Quanti stati restano liberi. */
        public int free() {
            return NoteBlockStates.TOTAL - taken.cardinality();
        }
    }
}
