package net.lorletix.customizer.enchant;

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
import net.lorletix.customizer.model.Behaviour;
import net.lorletix.customizer.model.Keys;
import net.lorletix.customizer.model.Problems;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/**
 * Loaded enchants. Two indexes: 'I know this id' (defined in files) is not the same thing as
 * 'Minecraft has this enchantment registered'.
 */
public final class EnchantRegistry {
    private final CustomizerCore core;
    private volatile Map<String, EnchantDefinition> definitions = new LinkedHashMap<>();
    /** id -> our Bukkit enchantment, only for ids found in the registry. */
    private volatile Map<String, Enchantment> registered = new LinkedHashMap<>();
    /** Bukkit enchantment -> our definition: from the item to the actions, in one pass. */
    private volatile Map<Enchantment, EnchantDefinition> byEnchantment = new LinkedHashMap<>();
    /** Ids defined in the files but not found in the registry. */
    private volatile List<String> needsRestart = new ArrayList<>();
    /** Which triggers do our enchants actually use. */
    private volatile Set<Behaviour.Trigger> usedTriggers = EnumSet.noneOf(Behaviour.Trigger.class);

    private final Problems problems = new Problems();

    public EnchantRegistry(CustomizerCore core) {
        this.core = core;
    }

    /** (Re-)read the definitions and resolve the usable ones. */
    public void load() {
        problems.clear();

        File folder = new File(core.configs().dataFolder(), "enchants");
        Map<String, EnchantDefinition> loaded = new LinkedHashMap<>(EnchantParser.loadFolder(folder, problems));

        Map<String, Enchantment> active = new LinkedHashMap<>();
        Map<Enchantment, EnchantDefinition> inverse = new LinkedHashMap<>();
        List<String> waiting = new ArrayList<>();
        Set<Behaviour.Trigger> triggers = EnumSet.noneOf(Behaviour.Trigger.class);

        for (EnchantDefinition def : loaded.values()) {
            Enchantment enchantment = lookup(def.id());
            if (enchantment == null) {
                // Defined, but not in the registry: keep it aside instead of using it.
                waiting.add(def.id());
                continue;
            }
            active.put(def.id(), enchantment);
            inverse.put(enchantment, def);
            triggers.addAll(def.effects().keySet());
        }

        this.definitions = loaded;
        this.registered = active;
        this.byEnchantment = inverse;
        this.needsRestart = waiting;
        this.usedTriggers = triggers;
    }


    private Enchantment lookup(String id) {
        try {
            NamespacedKey key = Keys.key(id);
            return Registry.ENCHANTMENT.get(key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // ---- query -----------------------------------------------------

    public EnchantDefinition definition(String id) {
        return id == null ? null : definitions.get(id.toLowerCase(Locale.ROOT));
    }

    public Enchantment enchantment(String id) {
        return id == null ? null : registered.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<EnchantDefinition> all() {
        return definitions.values();
    }

    public List<String> ids() {
        return List.copyOf(definitions.keySet());
    }

    public int activeCount() {
        return registered.size();
    }

    public int count() {
        return definitions.size();
    }

    public List<String> needsRestart() {
        return List.copyOf(needsRestart);
    }

    public List<String> problems() {
        return problems.all();
    }

    public boolean uses(Behaviour.Trigger trigger) {
        return usedTriggers.contains(trigger);
    }

    /** Our enchants on an item, with their levels. Returns early when empty: most items have none. */
    public Map<EnchantDefinition, Integer> on(ItemStack stack) {
        if (stack == null || registered.isEmpty()) return Map.of();
        if (!stack.hasItemMeta()) return Map.of();
        Map<Enchantment, Integer> present = stack.getEnchantments();
        if (present.isEmpty()) return Map.of();

        Map<EnchantDefinition, Integer> out = null;
        for (var entry : present.entrySet()) {
            EnchantDefinition def = byEnchantment.get(entry.getKey());
            if (def == null) continue;          // vanilla enchant or from another plugin
            if (out == null) out = new LinkedHashMap<>(2);
            out.put(def, entry.getValue());
        }
        return out == null ? Map.of() : out;
    }

    /** At what level does this item carry that enchant (0 if it doesn't carry it). */
    public int levelOf(ItemStack stack, String id) {
        Enchantment e = enchantment(id);
        if (e == null || stack == null || !stack.hasItemMeta()) return 0;
        return stack.getEnchantmentLevel(e);
    }

}
