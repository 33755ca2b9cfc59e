// Stand-in for org.bukkit.Material (no registry serves Paper).
package org.bukkit;

import java.util.Locale;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.EquipmentSlotGroup;

/**
 * An item or block type; only the ones the plugins, their examples, their tests and their menus use.
 * Kind: {@code 'b'} block with an item, {@code 'i'} item only, {@code 'w'} block without an item, {@code 'a'} air.
 */
public enum Material implements Keyed {
    AIR('a'), WATER('w'),
    STONE('b'), COBBLESTONE('b'), DIRT('b'), OAK_PLANKS('b'),
    NOTE_BLOCK('b'), CRAFTING_TABLE('b'), HOPPER('b'), CAULDRON('b'),
    LEVER('b'), REDSTONE_TORCH('b'), CARVED_PUMPKIN('b'),
    GRAY_STAINED_GLASS_PANE('b'), ZOMBIE_HEAD('b'),
    BARRIER('b'),
    STICK('i'), PAPER('i'), BOOK('i'), ENCHANTED_BOOK('i', 1), WRITABLE_BOOK('i', 1), ARROW('i'), STRING('i'),
    FEATHER('i'), BONE('i'), ROTTEN_FLESH('i'), BLAZE_ROD('i'), BLAZE_POWDER('i'),
    COAL('i'), IRON_INGOT('i'), GOLD_INGOT('i'), GOLD_NUGGET('i'), DIAMOND('i'), EMERALD('i'), NETHERITE_INGOT('i'),
    LIME_DYE('i'), GRAY_DYE('i'),
    APPLE('i'), GOLDEN_APPLE('i'), SPIDER_EYE('i'), NETHERITE_UPGRADE_SMITHING_TEMPLATE('i'),
    ZOMBIE_SPAWN_EGG('i'), SPIDER_SPAWN_EGG('i'), WITHER_SKELETON_SPAWN_EGG('i'),
    IRON_SWORD('i', 1, 250, 6), GOLDEN_SWORD('i', 1, 32, 4), DIAMOND_SWORD('i', 1, 1561, 7),
    IRON_AXE('i', 1, 250, 9), DIAMOND_AXE('i', 1, 1561, 9),
    IRON_PICKAXE('i', 1, 250, 4),
    IRON_SHOVEL('i', 1, 250, 4.5),
    SHIELD('i', 1, 336, 0),
    IRON_HELMET('i', 1, 165, 0), IRON_CHESTPLATE('i', 1, 240, 0);

    private final char kind;
    private final int maxStack;
    private final short durability;
    private final double attack;
    private final NamespacedKey key;

    Material(char kind) {
        this(kind, 64, 0, 0);
    }

    Material(char kind, int maxStack) {
        this(kind, maxStack, 0, 0);
    }

    /** @param attack the attack damage the item gives when held, 0 for none */
    Material(char kind, int maxStack, int durability, double attack) {
        this.kind = kind;
        this.maxStack = maxStack;
        this.durability = (short) durability;
        this.attack = attack;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /** Bukkit's lenient lookup: namespace {@code minecraft:} allowed, case and spaces ignored. */
    public static Material matchMaterial(String name) {
        String filtered = name.startsWith("minecraft:") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        for (Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        return null;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isAir() {
        return kind == 'a';
    }

    public boolean isBlock() {
        return kind == 'b' || kind == 'w' || kind == 'a';
    }

    public boolean isItem() {
        return kind != 'w';
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public short getMaxDurability() {
        return durability;
    }

    /** The modifiers the item carries by default: the attack damage of weapons and tools, held in the main hand. */
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers() {
        if (attack <= 0) {
            return ImmutableMultimap.of();
        }
        return ImmutableMultimap.of(Attribute.ATTACK_DAMAGE, new AttributeModifier(
                NamespacedKey.minecraft("base_attack_damage"), attack - 1,
                AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND));
    }

    /** The block's default state. */
    public BlockData createBlockData() {
        return new BlockData(key.asString() + (this == NOTE_BLOCK ? "[instrument=harp,note=0,powered=false]" : ""));
    }
}
