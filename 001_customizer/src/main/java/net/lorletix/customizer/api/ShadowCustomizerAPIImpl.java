/*
 * Implements the public plugin API by delegating to the managers held by one CustomizerCore:
 * items, mobs, enchants, blocks, recipes, the block store, the scheduler and the license. Lookups
 * that can miss return Optional. Info methods flatten definitions into the immutable Custom*Info
 * records and turn null names and item ids into empty strings. Item amounts are clamped to at
 * least one before stacks are built. Block placement is queued on the region scheduler, so the
 * call returns before the block changes.
 */
package net.lorletix.customizer.api;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.block.BlockDefinition;
import net.lorletix.customizer.enchant.EnchantDefinition;
import net.lorletix.customizer.item.ItemDefinition;
import net.lorletix.customizer.mob.MobDefinition;
import net.lorletix.customizer.model.ModelBinding;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Default {@link ShadowCustomizerAPI} implementation backed by {@link CustomizerCore}.
 */
public final class ShadowCustomizerAPIImpl implements ShadowCustomizerAPI {

    /**
     * Fixed contract number returned by apiVersion(), kept apart from the plugin's own version
     * string.
     */
    private static final int API_VERSION = 1;

    /**
     * Every method except apiVersion reads its managers through this core, so a null core fails on
     * first use.
     */
    private final CustomizerCore core;

    public ShadowCustomizerAPIImpl(CustomizerCore core) {
        this.core = core;
    }

    @Override public int apiVersion() { return API_VERSION; }

    @Override public String pluginVersion() {
        // Read from the plugin metadata on each call rather than cached.
        return core.plugin().getPluginMeta().getVersion();
    }

    @Override
    public Optional<ItemStack> item(String id) {
        return Optional.ofNullable(core.items().stack(id));
    }

    @Override
    public Optional<ItemStack> item(String id, int amount) {
        // Math.max turns a zero or negative amount into 1, so amount -5 builds a one-item stack; a
        // null stack from the manager becomes an empty Optional.
        return Optional.ofNullable(core.items().stack(id, Math.max(1, amount)));
    }

    @Override
    public Optional<String> itemIdOf(ItemStack stack) {
        return Optional.ofNullable(core.items().idOf(stack));
    }

    @Override
    public boolean isCustomItem(ItemStack stack) {
        return core.items().isCustom(stack);
    }

    @Override
    public boolean isItem(ItemStack stack, String id) {
        // Only the requested id is trimmed, and the comparison ignores case, so " Sword " matches
        // a stored "sword"; a null id or a non-custom stack gives false.
        String found = core.items().idOf(stack);
        return found != null && id != null && found.equalsIgnoreCase(id.trim());
    }

    @Override
    public Collection<String> itemIds() {
        return core.items().ids();
    }

    @Override
    public Collection<String> itemIdsWithTag(String tag) {
        // Lowercasing with Locale.ROOT keeps tag matching independent of the server locale; a null
        // tag returns an empty immutable list without calling the manager.
        return tag == null ? List.of() : core.items().withTag(tag.toLowerCase(Locale.ROOT));
    }

    @Override
    public Optional<CustomItemInfo> itemInfo(String id) {
        ItemDefinition d = core.items().get(id);
        if (d == null) return Optional.empty();
        // interactive is true exactly when the definition has at least one behaviour; lore and
        // tags are copied by the record's constructor.
        return Optional.of(new CustomItemInfo(d.id(),
                d.name() == null ? "" : d.name(),
                d.lore(), d.material(), d.tags(), !d.behaviours().isEmpty()));
    }

    @Override
    public boolean give(Player player, String id, int amount) {
        if (player == null) return false;
        // A null player or unknown id returns false; true means the stack was built and handed to
        // core.give.
        ItemStack stack = core.items().stack(id, Math.max(1, amount));
        if (stack == null) return false;
        core.give(player, stack);
        return true;
    }

    @Override
    public Optional<Entity> spawnMob(String id, Location where) {
        // "api" is recorded as the spawn source, the same tag applyMob passes when dressing a mob.
        return Optional.ofNullable(core.mobs().spawn(id, where, "api"));
    }

    @Override
    public Optional<String> mobIdOf(Entity entity) {
        return Optional.ofNullable(core.mobs().idOf(entity));
    }

    @Override
    public boolean isCustomMob(Entity entity) {
        // Uses the same lookup as mobIdOf, so the two always agree.
        return core.mobs().idOf(entity) != null;
    }

    @Override
    public Collection<String> mobIds() {
        return core.mobs().ids();
    }

    @Override
    public Optional<CustomMobInfo> mobInfo(String id) {
        MobDefinition d = core.mobs().get(id);
        if (d == null) return Optional.empty();
        int abilities = d.abilities().size();
        // Adds each phase's abilities to the base count, e.g. 2 base plus phases with 1 and 3
        // gives 6, with 2 reported as phases.
        for (MobDefinition.Phase p : d.phases()) abilities += p.abilities().size();
        return Optional.of(new CustomMobInfo(d.id(), d.name(), d.type(), d.health(),
                d.boss(), abilities, d.phases().size()));
    }

    @Override
    public boolean applyMob(Entity entity, String id) {
        MobDefinition d = core.mobs().get(id);
        // Unknown ids and entities that are not Mob instances are refused; the pattern variable
        // supplies the cast mob to dress and track.
        if (d == null || !(entity instanceof Mob mob)) return false;
        core.mobs().dress(mob, d, "api");
        core.mobs().track(mob, d);
        return true;
    }

    @Override
    public Collection<String> enchantIds() {
        return core.enchants().ids();
    }

    @Override
    public int enchantLevel(ItemStack stack, String id) {
        return core.enchants().levelOf(stack, id);
    }

    @Override
    public boolean enchant(ItemStack stack, String id, int level) {
        // Only levels below 1 are refused here, because addEnchant's true argument lets the level
        // exceed the enchantment's normal maximum.
        if (stack == null || level < 1) return false;
        Enchantment ench = core.enchants().enchantment(id);
        if (ench == null) return false;
        // Bukkit hands out a copy of the meta, so it is written back with setItemMeta for the
        // enchant to take effect.
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return false;
        meta.addEnchant(ench, level, true);
        stack.setItemMeta(meta);
        return true;
    }

    @Override
    public Optional<CustomEnchantInfo> enchantInfo(String id) {
        EnchantDefinition d = core.enchants().definition(id);
        if (d == null) return Optional.empty();
        // registered is true only when the manager resolves a live Enchantment for the id, so a
        // defined but unresolved enchant reports false.
        return Optional.of(new CustomEnchantInfo(d.id(), d.name(), d.description(),
                d.maxLevel(), d.appearsInTable(),
                core.enchants().enchantment(d.id()) != null));
    }

    @Override
    public Collection<String> blockIds() {
        return core.blocks().ids();
    }

    @Override
    public Optional<ItemStack> blockItem(String id) {
        return Optional.ofNullable(core.blocks().itemFor(id));
    }

    @Override
    public Optional<String> blockAt(Location where) {
        // A null location or world returns empty before the block is touched.
        if (where == null || where.getWorld() == null) return Optional.empty();
        try {
            // Any Throwable raised while reading the block or resolving its id is caught and
            // reported as an empty result.
            return Optional.ofNullable(core.blocks().idAt(where.getBlock()));
        } catch (Throwable otherRegion) {
            return Optional.empty();
        }
    }

    @Override
    public boolean placeBlock(String id, Location where) {
        BlockDefinition def = core.blocks().get(id);
        if (def == null || where == null || where.getWorld() == null) return false;

        // Block data is looked up by def.id() rather than by the caller's raw string.
        BlockData data = core.blocks().dataFor(def.id());
        if (data == null) return false;
        // The change runs later on the scheduler for the location's region, so true means queued,
        // not done; setBlockData with false skips physics, then the store records the definition
        // id with a null third argument.
        core.scheduler().region(where, () -> {
            where.getBlock().setBlockData(data, false);
            core.blockStore().remember(where.getBlock(), def.id(), null);
        });
        return true;
    }

    @Override
    public Optional<CustomBlockInfo> blockInfo(String id) {
        BlockDefinition d = core.blocks().get(id);
        if (d == null) return Optional.empty();
        // State comes from the block manager rather than the definition; a null name or item id
        // becomes an empty string.
        return Optional.of(new CustomBlockInfo(d.id(), d.name() == null ? "" : d.name(),
                core.blocks().stateOf(d.id()), d.itemId() == null ? "" : d.itemId()));
    }

    @Override
    public int blockStateOf(String id) {
        return core.blocks().stateOf(id);
    }

    @Override
    public String itemModelOf(String id) {
        ItemDefinition d = core.items().get(id);
        if (d == null) return "";
        // Only an ItemModel binding yields its key string; any other binding or an unknown id
        // returns an empty string, never null.
        if (d.model() instanceof ModelBinding.ItemModel m) return m.key().asString();
        return "";
    }

    @Override
    public boolean isPremium() {
        return core.license().isPremium();
    }

    @Override
    public int countOf(String kind) {
        if (kind == null) return 0;
        // The kind is lowercased with Locale.ROOT and matched against singular, plural and Italian
        // aliases, so "Ricette" counts recipes; null and unmatched kinds return 0.
        return switch (kind.toLowerCase(Locale.ROOT)) {
            case "item", "items" -> core.items().count();
            case "mob", "mobs" -> core.mobs().count();
            case "enchant", "enchants", "incantesimi" -> core.enchants().count();
            case "block", "blocks", "blocchi" -> core.blocks().count();
            case "recipe", "recipes", "ricette" -> core.recipes().count();
            default -> 0;
        };
    }
}
