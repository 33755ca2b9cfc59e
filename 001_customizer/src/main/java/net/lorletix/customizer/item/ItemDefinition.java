/*
 * Immutable description of one custom item: its look, stats, enchantments, attributes, per-trigger
 * behaviours, block placement, permission and tags. The compact constructor freezes the
 * collections and clamps the stack amount. The helpers answer the checks Behaviours and the
 * listeners make before firing.
 */
package net.lorletix.customizer.item;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.lorletix.customizer.model.Behaviour;
import net.lorletix.customizer.model.ModelBinding;

/**
 * Definizione di un item personalizzato.
 */
public record ItemDefinition(
        String id,
        String source,
        int revision,
        String material,
        int amount,
        String name,
        List<String> lore,
        ModelBinding model,
        boolean unbreakable,
        int maxStack,
        Boolean glint,
        int damage,
        Integer maxDamage,
        Set<String> flags,
        Map<String, Integer> enchantments,
        List<ItemDefinition.AttributeSpec> attributes,
        boolean keepDefaultAttributes,
        Map<Behaviour.Trigger, Behaviour> behaviours,
        String placesBlock,    // block id se piazza un blocco personalizzato
        boolean placeable,
        String permission,     // permesso richiesto per usarlo (vuoto = libero)
        Set<String> tags
) {
    /**
     * List.copyOf, Set.copyOf and Map.copyOf reject null collections and null elements, so empty
     * ones must be passed instead. The amount is clamped to 1..99, e.g. 0 becomes 1 and 150
     * becomes 99.
     */
    public ItemDefinition {
        lore = List.copyOf(lore);
        flags = Set.copyOf(flags);
        enchantments = Map.copyOf(enchantments);
        attributes = List.copyOf(attributes);
        behaviours = Map.copyOf(behaviours);
        tags = Set.copyOf(tags);
        amount = Math.max(1, Math.min(99, amount));
    }

    /** Specifica di un attributo personalizzato. */
    public record AttributeSpec(String attribute, double amount, String operation, String slot) {}

    public boolean hasName() { return name != null && !name.isBlank(); }
    /**
     * A whitespace-only string such as "  " also counts as no permission.
     */
    public boolean hasPermission() { return permission != null && !permission.isBlank(); }
    public boolean hasBlock() { return placesBlock != null && !placesBlock.isBlank(); }

    public Behaviour behaviour(Behaviour.Trigger trigger) { return behaviours.get(trigger); }

    /**
     * behaviour() may return an empty behaviour, but this method is true only for a present,
     * non-empty one.
     */
    public boolean reactsTo(Behaviour.Trigger trigger) {
        Behaviour b = behaviours.get(trigger);
        return b != null && !b.empty();
    }

    /**
     * Only the query is lowercased, so a tag stored as "Weapon" never matches; only lowercase
     * stored tags can match.
     */
    public boolean hasTag(String tag) { return tag != null && tags.contains(tag.toLowerCase(Locale.ROOT)); }
}
