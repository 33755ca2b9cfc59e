package net.lorletix.customizer.enchant;

import java.util.List;
import java.util.Map;

import net.lorletix.customizer.model.ActionSpec;
import net.lorletix.customizer.model.Behaviour;

/**
 * An enchant loaded from the files, with the fields of a Minecraft enchantment definition
 * plus the actions it runs.
 */
public record EnchantDefinition(
        String id,
        String source,              // origin file
        String name,                // display name
        String description,
        int maxLevel,               // max-level
        int weight,                 // weight: odds of showing up; 0 -> not in the table

        int anvilCost,              // anvil-cost
        EnchantDefinition.Cost minimumCost,   // minimum-cost
        EnchantDefinition.Cost maximumCost,   // maximum-cost

        List<String> supportedItems,  // to enchant an item: "#minecraft:enchantable/weapon", "minecraft:diamond_sword"
        List<String> primaryItems,
        List<String> activeSlots,     // slot: lista di slot in cui l'incantesimo ha effetto, come "mainhand", "head"
        List<String> exclusiveWith,   // exclusive-with: list of enchants that can't coexist

        Map<Behaviour.Trigger, List<ActionSpec>> effects) {

    public EnchantDefinition {
        supportedItems = List.copyOf(supportedItems);
        primaryItems = List.copyOf(primaryItems);
        activeSlots = List.copyOf(activeSlots);
        exclusiveWith = List.copyOf(exclusiveWith);
        effects = Map.copyOf(effects);
        maxLevel = Math.max(1, Math.min(255, maxLevel));
        weight = Math.max(0, Math.min(1024, weight));
        anvilCost = Math.max(0, anvilCost);
    }

    /** Enchantment-table cost: the value and how much it grows per level. */
    public record Cost(int base, int perLevel) {
        public static final Cost DEFAULT_MINIMUM = new Cost(1, 10);
        public static final Cost DEFAULT_MAXIMUM = new Cost(21, 10);
    }

    /** True if it can show up in the enchantment table. */
    public boolean appearsInTable() {
        return weight > 0;
    }

    /** Actions for a specific Trigger (empty if it has no effect there). */
    public List<ActionSpec> effect(Behaviour.Trigger trigger) {
        return effects.getOrDefault(trigger, List.of());
    }

    /** Whether it has actions for the given trigger. */
    public boolean reactsTo(Behaviour.Trigger trigger) {
        return !effect(trigger).isEmpty();
    }

    /** True if it has no effects: display only. */
    public boolean decorative() {
        return effects.isEmpty();
    }
}
