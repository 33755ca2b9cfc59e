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
 * An item or block type; only the ones the plugins, their examples and their menus use, and a few
 * common ones. Kind: {@code 'b'} block with an item, {@code 'i'} item only, {@code 'f'} food,
 * {@code 'w'} block without an item, {@code 'a'} air.
 */
public enum Material implements Keyed {
    AIR('a'), CAVE_AIR('a'), VOID_AIR('a'), WATER('w'), LAVA('w'), FIRE('w'),
    STONE('b'), COBBLESTONE('b'), DIRT('b'), GRASS_BLOCK('b'), OAK_LOG('b'), OAK_PLANKS('b'), GLASS('b'),
    NOTE_BLOCK('b'), CRAFTING_TABLE('b'), CHEST('b'), FURNACE('b'), ANVIL('b'), HOPPER('b'), CAULDRON('b'),
    LEVER('b'), REDSTONE_TORCH('b'), CARVED_PUMPKIN('b'), OBSIDIAN('b'), DIAMOND_BLOCK('b'), GOLD_BLOCK('b'),
    GRAY_STAINED_GLASS_PANE('b'), BLACK_STAINED_GLASS_PANE('b'), ZOMBIE_HEAD('b'), SKELETON_SKULL('b'), PLAYER_HEAD('b'),
    BARRIER('b'),
    STICK('i'), PAPER('i'), BOOK('i'), ENCHANTED_BOOK('i', 1), WRITABLE_BOOK('i', 1), ARROW('i'), STRING('i'),
    FEATHER('i'), BONE('i'), ROTTEN_FLESH('f'), GUNPOWDER('i'), BLAZE_ROD('i'), BLAZE_POWDER('i'), NETHER_STAR('i'),
    COAL('i'), IRON_INGOT('i'), GOLD_INGOT('i'), GOLD_NUGGET('i'), DIAMOND('i'), EMERALD('i'), NETHERITE_INGOT('i'),
    REDSTONE('i'), LAPIS_LAZULI('i'), AMETHYST_SHARD('i'), LIME_DYE('i'), RED_DYE('i'), GRAY_DYE('i'), EXPERIENCE_BOTTLE('i'),
    APPLE('f'), GOLDEN_APPLE('f'), BREAD('f'), COOKED_BEEF('f'), SPIDER_EYE('f'), ENDER_PEARL('i', 16), SNOWBALL('i', 16),
    FIRE_CHARGE('i'), CLOCK('i'), COMPASS('i'), TOTEM_OF_UNDYING('i', 1), NETHERITE_UPGRADE_SMITHING_TEMPLATE('i'),
    ZOMBIE_SPAWN_EGG('i'), SKELETON_SPAWN_EGG('i'), SPIDER_SPAWN_EGG('i'), CREEPER_SPAWN_EGG('i'),
    HUSK_SPAWN_EGG('i'), WITHER_SKELETON_SPAWN_EGG('i'), BLAZE_SPAWN_EGG('i'), PIGLIN_SPAWN_EGG('i'),
    WOODEN_SWORD('i', 1, 59, 4), STONE_SWORD('i', 1, 131, 5), IRON_SWORD('i', 1, 250, 6), GOLDEN_SWORD('i', 1, 32, 4),
    DIAMOND_SWORD('i', 1, 1561, 7), NETHERITE_SWORD('i', 1, 2031, 8),
    IRON_AXE('i', 1, 250, 9), DIAMOND_AXE('i', 1, 1561, 9), NETHERITE_AXE('i', 1, 2031, 10),
    IRON_PICKAXE('i', 1, 250, 4), DIAMOND_PICKAXE('i', 1, 1561, 5), NETHERITE_PICKAXE('i', 1, 2031, 6),
    IRON_SHOVEL('i', 1, 250, 4.5), DIAMOND_SHOVEL('i', 1, 1561, 5.5),
    BOW('i', 1, 384, 0), CROSSBOW('i', 1, 465, 0), TRIDENT('i', 1, 250, 9), SHIELD('i', 1, 336, 0),
    FISHING_ROD('i', 1, 64, 0), SHEARS('i', 1, 238, 0), FLINT_AND_STEEL('i', 1, 64, 0), ELYTRA('i', 1, 432, 0),
    IRON_HELMET('i', 1, 165, 0), IRON_CHESTPLATE('i', 1, 240, 0), IRON_LEGGINGS('i', 1, 225, 0), IRON_BOOTS('i', 1, 195, 0),
    DIAMOND_HELMET('i', 1, 363, 0), DIAMOND_CHESTPLATE('i', 1, 528, 0), DIAMOND_LEGGINGS('i', 1, 495, 0),
    DIAMOND_BOOTS('i', 1, 429, 0), NETHERITE_HELMET('i', 1, 407, 0), NETHERITE_CHESTPLATE('i', 1, 592, 0),
    NETHERITE_LEGGINGS('i', 1, 555, 0), NETHERITE_BOOTS('i', 1, 481, 0);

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

    public boolean isEdible() {
        return kind == 'f';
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
