/*
 * Turns an item definition into an ItemStack. build resolves the material, falling back to stone,
 * and clamps the amount. It then has a fixed chain of appliers write identity tags, name and lore,
 * mechanics, enchantments, attributes and flags onto one ItemMeta, applies the model binding, and
 * writes the meta back once. Enchantment and attribute names are looked up in the server
 * registries. An unknown name is reported through the core diagnostics and skipped, so it never
 * aborts the build. Setters that depend on the server version sit in their own try blocks, so a
 * server that lacks them keeps everything else.
 */
package net.lorletix.customizer.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.model.Keys;
import net.lorletix.customizer.model.Materials;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Costruisce gli stack dalle definizioni, e risolve incantesimi e attributi a partire dal nome.
 *
 * Le parti opzionali (glint, dimensione della pila, durabilita' massima) vengono applicate in un
 * tentativo: un server che non le conosce le salta e prende il resto.
 */
public final class ItemFactory {

    /**
     * Supplies message parsing for the name and lore and the diagnostics sink for names that can't
     * be resolved.
     */
    private final CustomizerCore core;

    public ItemFactory(CustomizerCore core) {
        this.core = core;
    }

    /**
     * Uses the amount stored in the definition. The two-argument overload lets callers ask for a
     * different stack size.
     */
    public ItemStack build(ItemDefinition definition) {
        return build(definition, definition.amount());
    }

    public ItemStack build(ItemDefinition definition, int amount) {
        Material material = Materials.of(definition.material());
        if (material == null) {
            material = Material.STONE;
        }
        // The amount is bounded to 1..99 before the stack exists: 0 becomes 1, and 150 becomes 99.
        ItemStack stack = new ItemStack(material, Math.max(1, Math.min(99, amount)));
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack; // niente meta: lo stack resta senza personalizzazioni
        }

        // Every applier changes the same meta object. ItemStack.getItemMeta hands back a copy, so
        // none of these changes reach the stack until setItemMeta below.
        applyIdentity(meta, definition, material);
        applyLook(meta, definition);
        applyMechanics(meta, definition);
        applyEnchantments(meta, definition);
        applyAttributes(meta, definition, material);
        applyFlags(meta, definition);

        definition.model().apply(meta);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Scrive l'id della definizione e, solo per gli oggetti che non fanno pila, la revisione.
     */
    private void applyIdentity(ItemMeta meta, ItemDefinition definition, Material material) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The definition id is always written and is the tag that marks the stack as a custom
        // item.
        container.set(Keys.ITEM, PersistentDataType.STRING, definition.id());
        // A revision tag on stackable items would make otherwise equal stacks built at different
        // revisions carry different data, so they would no longer merge.
        if (stacksAlone(definition, material)) {
            container.set(Keys.ITEM_REVISION, PersistentDataType.INTEGER, definition.revision());
        }
        if (definition.hasBlock()) {
            // The block id is stored lower-cased so the stored value does not depend on how it was
            // written in the definition.
            container.set(Keys.BLOCK, PersistentDataType.STRING,
                    definition.placesBlock().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * An explicit max-stack decides on its own: 1 means alone, and 2..99 means it stacks. Only 0,
     * the unset value, falls back to the material: a material whose vanilla stack size is 1 counts
     * as alone. If the server can't answer, the item counts as stackable.
     */
    private static boolean stacksAlone(ItemDefinition definition, Material material) {
        if (definition.maxStack() == 1) {
            return true;
        }
        if (definition.maxStack() > 1) {
            return false;
        }
        try {
            return material.getMaxStackSize() <= 1; // decide il materiale
        } catch (Throwable unknown) {
            return false;
        }
    }

    private void applyLook(ItemMeta meta, ItemDefinition definition) {
        // The name and each lore line go through the same message parser and italic removal. An
        // empty lore list leaves the material's own lore untouched.
        if (definition.hasName()) {
            meta.displayName(strip(core.messages().parse(definition.name())));
        }
        if (!definition.lore().isEmpty()) {
            List<Component> lore = new ArrayList<>(definition.lore().size());
            for (String line : definition.lore()) {
                lore.add(strip(core.messages().parse(line)));
            }
            meta.lore(lore);
        }
    }

    /**
     * Senza questo, il nome e la lore nascono in corsivo. Il corsivo resta dove il testo lo
     * imposta esplicitamente.
     */
    private static Component strip(Component component) {
        // decorationIfAbsent only fills in the italic state when the text has not set one, so an
        // explicit italic tag in the markup survives.
        return component.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    private void applyMechanics(ItemMeta meta, ItemDefinition definition) {
        // Unbreakable is only ever switched on here, never explicitly turned off.
        if (definition.unbreakable()) {
            meta.setUnbreakable(true);
        }
        // A null glint means no override, so the item keeps vanilla glint behaviour. True forces
        // the glint on and false forces it off.
        if (definition.glint() != null) {
            try {
                meta.setEnchantmentGlintOverride(definition.glint());
            } catch (Throwable version) {
                // versioni piu' vecchie: lo splendore resta quello del vaniglia
            }
        }
        // 0 means unset and leaves the material's stack size in place.
        if (definition.maxStack() > 0) {
            try {
                meta.setMaxStackSize(definition.maxStack());
            } catch (Throwable version) {
                // quando non esiste, conta quello che Minecraft decide in base al materiale
            }
        }
        if (meta instanceof Damageable damageable) {
            // Max durability is only set for positive values. Null or 0 keeps the material's own
            // durability.
            if (definition.maxDamage() != null && definition.maxDamage() > 0) {
                try {
                    damageable.setMaxDamage(definition.maxDamage());
                } catch (Throwable version) {
                    // durabilita' massima non supportata: resta quella del materiale
                }
            }
            // Damage 0 is skipped, so a freshly built item stays at full durability.
            if (definition.damage() > 0) {
                damageable.setDamage(definition.damage());
            }
        }
    }

    private void applyEnchantments(ItemMeta meta, ItemDefinition definition) {
        // Entries are applied in the map's iteration order, so a later duplicate would overwrite
        // an earlier one.
        for (Map.Entry<String, Integer> entry : definition.enchantments().entrySet()) {
            Enchantment enchantment = enchantment(entry.getKey());
            if (enchantment == null) {
                core.diagnostics().unknown("incantesimo", entry.getKey(), "usato da item "
                        + definition.id());
                continue;
            }
            // The true flag ignores vanilla level limits, so any level the parser accepted
            // (1..255) is applied as written.
            meta.addEnchant(enchantment, entry.getValue(), true);
        }
    }

    /**
     * Risolve un incantesimo dal nome, con o senza namespace. Un nome senza namespace si cerca
     * prima in minecraft e poi nel namespace del plugin.
     */
    public Enchantment enchantment(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Input is trimmed and lower-cased, so " Sharpness " becomes "sharpness" and then the key
        // minecraft:sharpness. A value like "custom:frost" keeps its own namespace.
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        NamespacedKey key = NamespacedKey.fromString(cleaned.indexOf(':') >= 0
                ? cleaned : "minecraft:" + cleaned);
        // NamespacedKey.fromString yields null for text that is not a valid key, such as one with
        // spaces inside, and that counts as unknown.
        if (key == null) {
            return null;
        }
        try {
            Enchantment found = Registry.ENCHANTMENT.get(key);
            if (found != null) {
                return found;
            }
            // A name that already carries a namespace gets exactly one lookup and no fallback.
            if (cleaned.indexOf(':') >= 0) {
                return null;
            }
            // Un nome senza namespace: lo cerco anche nel namespace del plugin
            NamespacedKey ours = Keys.key(cleaned);
            return Registry.ENCHANTMENT.get(ours);
        } catch (Throwable noRegistry) {
            return null;
        }
    }

    /**
     * Applica gli attributi della definizione. Se richiesto, prima copia gli attributi predefiniti
     * del materiale, che altrimenti andrebbero persi aggiungendone di nuovi.
     */
    private void applyAttributes(ItemMeta meta, ItemDefinition definition, Material material) {
        // With no custom attributes the material's default attributes stay implicit, and nothing
        // is copied.
        if (definition.attributes().isEmpty()) {
            return;
        }
        if (definition.keepDefaultAttributes()) {
            try {
                for (Map.Entry<Attribute, AttributeModifier> entry
                        : material.getDefaultAttributeModifiers().entries()) {
                    // Each copy has its own try, so one modifier already on the meta does not stop
                    // the remaining defaults from being copied.
                    try {
                        meta.addAttributeModifier(entry.getKey(), entry.getValue());
                    } catch (RuntimeException alreadyThere) {
                        // modificatore gia' presente: si passa al successivo
                    }
                }
            } catch (Throwable unsupported) {
                core.diagnostics().unknown("attributi-base", definition.material(),
                        "il server non sa dire gli attributi predefiniti di questo materiale");
            }
        }
        // The index only advances for attributes that resolved, so the resolved ones get
        // consecutive suffixes _0, _1, ... and keys stay distinct within this item.
        int index = 0;
        for (ItemDefinition.AttributeSpec spec : definition.attributes()) {
            Attribute attribute = attribute(spec.attribute());
            if (attribute == null) {
                core.diagnostics().unknown("attributo", spec.attribute(), "usato da item "
                        + definition.id());
                continue;
            }
            AttributeModifier.Operation operation = operation(spec.operation());
            EquipmentSlotGroup group = slotGroup(spec.slot());
            // Chiave unica per definizione e posizione dell'attributo
            NamespacedKey key = Keys.key("attr_" + Keys.sanitise(definition.id()) + "_" + index++);
            // The slot group decides where the modifier is active. An unrecognised slot text has
            // already become ANY by this point.
            meta.addAttributeModifier(attribute,
                    new AttributeModifier(key, spec.amount(), operation, group));
        }
    }

    public Attribute attribute(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Hyphens become underscores, so "Attack-Damage" becomes the key minecraft:attack_damage.
        // Unlike enchantments, there is no fallback to the plugin namespace.
        String cleaned = raw.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        NamespacedKey key = NamespacedKey.fromString(cleaned.indexOf(':') >= 0
                ? cleaned : "minecraft:" + cleaned);
        if (key == null) {
            return null;
        }
        try {
            return Registry.ATTRIBUTE.get(key);
        } catch (Throwable noRegistry) {
            return null;
        }
    }

    /**
     * Null or any unrecognised text falls back to ADD_NUMBER. Hyphens are normalised, so
     * "multiply-scalar-1" selects MULTIPLY_SCALAR_1, as do the aliases "multiply" and
     * "moltiplica".
     */
    static AttributeModifier.Operation operation(String raw) {
        if (raw == null) {
            return AttributeModifier.Operation.ADD_NUMBER;
        }
        return switch (raw.trim().toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "add_scalar", "percentuale", "percent" -> AttributeModifier.Operation.ADD_SCALAR;
            case "multiply_scalar_1", "moltiplica", "multiply" ->
                    AttributeModifier.Operation.MULTIPLY_SCALAR_1;
            default -> AttributeModifier.Operation.ADD_NUMBER;
        };
    }

    /**
     * Aliases are mapped to the group names getByName expects: "helmet" becomes "head" and "hand"
     * becomes "mainhand". Blank input, an unknown name or a failed lookup all give ANY, so the
     * modifier then applies in every slot.
     */
    static EquipmentSlotGroup slotGroup(String raw) {
        if (raw == null || raw.isBlank()) {
            return EquipmentSlotGroup.ANY;
        }
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        String mapped = switch (cleaned) {
            case "hand", "main-hand" -> "mainhand";
            case "off-hand" -> "offhand";
            case "armour" -> "armor";
            case "helmet" -> "head";
            case "chestplate", "body" -> "chest";
            case "leggings" -> "legs";
            case "boots" -> "feet";
            case "always" -> "any";
            default -> cleaned;
        };
        try {
            EquipmentSlotGroup group = EquipmentSlotGroup.getByName(mapped);
            return group == null ? EquipmentSlotGroup.ANY : group;
        } catch (Throwable unknown) {
            return EquipmentSlotGroup.ANY;
        }
    }

    private void applyFlags(ItemMeta meta, ItemDefinition definition) {
        for (String raw : definition.flags()) {
            // Flags arrive lower-cased from the parser and are upper-cased here to match the
            // ItemFlag constant names.
            String cleaned = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_');
            // "all" is checked before the prefix step, so it adds every flag instead of becoming
            // HIDE_ALL.
            if (cleaned.equals("ALL")) {
                meta.addItemFlags(ItemFlag.values());
                continue;
            }
            // The prefix is optional in the config: "enchants" and "hide-enchants" both become
            // HIDE_ENCHANTS.
            if (!cleaned.startsWith("HIDE_")) {
                cleaned = "HIDE_" + cleaned;
            }
            try {
                meta.addItemFlags(ItemFlag.valueOf(cleaned));
            } catch (IllegalArgumentException unknown) {
                // An unknown flag is reported with its raw config text and skipped, and the
                // remaining flags are still applied.
                core.diagnostics().unknown("nascondi", raw, "usato da item " + definition.id());
            }
        }
    }
}
