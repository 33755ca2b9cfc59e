package net.lorletix.customizer.api;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Public API of shadow-customizer.
 *
 * <p>Calls return {@code Optional} where the resource may be absent.
 */
public interface ShadowCustomizerAPI {

    /** API contract version. */
    int apiVersion();

    /** Plugin version string. */
    String pluginVersion();

    // --- Items ---------------------------------------------------------------

    /** Builds an instance of a custom item. */
    Optional<ItemStack> item(String id);

    /** Same as {@link #item(String)}, with an explicit stack size. */
    Optional<ItemStack> item(String id, int amount);

    /** Resolves the custom item id stored on a stack, if any. */
    Optional<String> itemIdOf(ItemStack stack);

    /** True when the stack is a custom item. */
    boolean isCustomItem(ItemStack stack);

    /** True when the stack is the custom item with the given id. */
    boolean isItem(ItemStack stack, String id);

    /** All loaded custom item ids. */
    Collection<String> itemIds();

    /** Ids of items whose {@code tags} contain the given tag (case-insensitive). */
    Collection<String> itemIdsWithTag(String tag);

    /** Read-only definition summary, if the item exists. */
    Optional<CustomItemInfo> itemInfo(String id);

    /** Gives a custom item to a player. */
    boolean give(Player player, String id, int amount);

    // --- Mobs ----------------------------------------------------------------

    /** Spawns a custom mob at a location. */
    Optional<Entity> spawnMob(String id, Location where);

    /** Resolves the custom mob id on an entity, if any. */
    Optional<String> mobIdOf(Entity entity);

    boolean isCustomMob(Entity entity);

    Collection<String> mobIds();

    Optional<CustomMobInfo> mobInfo(String id);

    /** Dresses an existing entity with a custom mob definition. */
    boolean applyMob(Entity entity, String id);

    // --- Enchantments --------------------------------------------------------

    Collection<String> enchantIds();

    /** Level of a custom enchant on an item. */
    int enchantLevel(ItemStack stack, String id);

    /** Applies a custom enchant to an item stack. */
    boolean enchant(ItemStack stack, String id, int level);

    Optional<CustomEnchantInfo> enchantInfo(String id);

    // --- Blocks --------------------------------------------------------------

    Collection<String> blockIds();

    /** The block's item, if resolvable. */
    Optional<ItemStack> blockItem(String id);

    /** The custom block id at a location, if any. */
    Optional<String> blockAt(Location where);

    /** Places a custom block at a location and registers it for tracking. */
    boolean placeBlock(String id, Location where);

    Optional<CustomBlockInfo> blockInfo(String id);

    /** Block state number of a custom block id. */
    int blockStateOf(String id);

    // --- Models --------------------------------------------------------------

    /** Item model key bound to a custom item id; empty when there is none. */
    String itemModelOf(String id);

    // --- Reports -------------------------------------------------------------

    /** Whether the premium tier is currently active. */
    boolean isPremium();

    /** Loaded definitions for a category: item|mob|enchant|block|recipe. */
    int countOf(String kind);
}
