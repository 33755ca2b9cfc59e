/*
 * Spawns mobs from definitions held by a MobRegistry, applies their settings to the new entity,
 * keeps a concurrent map of live custom mobs keyed by entity UUID, and turns drop rolls into item
 * stacks. A spawn runs spawn, then spawnHere (directly, or scheduled on a region thread under
 * Folia), then dress, then track, and finally the definition's on-spawn actions and a
 * CustomMobSpawnEvent. track, forget and clearAll keep the live map in step with the boss handling
 * reached through core.bosses(), which receives onSpawn and onGone calls. Until load runs, the
 * live-mob cap stays at 500. adoptLoaded rebuilds the map from entities already in loaded worlds.
 */
package net.lorletix.customizer.mob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.action.ActionContext;
import net.lorletix.customizer.api.event.CustomMobSpawnEvent;
import net.lorletix.customizer.core.config.ConfigFile;
import net.lorletix.customizer.model.Keys;
import net.lorletix.customizer.model.Materials;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Spawns configured mobs, dresses them (name, attributes, equipment, potions),
 * rolls their custom drops, and keeps the registry of every custom mob alive
 * in the world so boss bars know about them.
 */
public final class MobService {

    /**
     * Shared core supplying the configs, diagnostics, scheduler, items, actions, messages and
     * bosses services used throughout.
     */
    private final CustomizerCore core;
    /**
     * Built from the same core; filling it happens in load, and most lookup methods below only
     * delegate to it.
     */
    private final MobRegistry registry;
    /**
     * One Random shared by every rollDrops call; java.util.Random is thread-safe.
     */
    private final Random random = new Random();

    /** Live custom mobs, keyed by entity UUID. Folia-safe concurrent map. */
    private final Map<UUID, LiveMob> live = new ConcurrentHashMap<>();

    /**
     * Counts spawns that got past dressing and tracking since construction; it is never reset here
     * and does not drop when mobs die. Atomic because spawnHere can run on several region threads.
     */
    private final AtomicLong spawnedTotal = new AtomicLong();
    /**
     * Compared with live.size() in spawnHere; 500 until load reads the configuration.
     */
    private int maxLive = 500;

    public MobService(CustomizerCore core) {
        this.core = core;
        this.registry = new MobRegistry(core);
    }

    public MobRegistry registry() {
        return registry;
    }

    /** Reload definitions and the live-mob cap from configuration. */
    public void load() {
        registry.load();
        ConfigFile main = core.configs().main();
        // With no main config the cap stays 500; the 10 and 10000 arguments bound the accepted
        // value of mobs.max-live.
        this.maxLive = main == null ? 500 : main.getInt("mobs.max-live", 500, 10, 10000);
    }

    public MobDefinition get(String id) {
        return registry.get(id);
    }

    public boolean has(String id) {
        return registry.has(id);
    }

    public MobDefinition definitionOf(Entity entity) {
        return registry.definitionOf(entity);
    }

    public String idOf(Entity entity) {
        return registry.idOf(entity);
    }

    public Collection<MobDefinition> all() {
        return registry.all();
    }

    public List<String> ids() {
        return registry.ids();
    }

    public int count() {
        return registry.count();
    }

    public int bossCount() {
        return registry.bossCount();
    }

    public List<String> deferred() {
        return registry.deferred();
    }

    public List<String> problems() {
        return registry.problems();
    }

    public boolean anyNeedsTicking() {
        return registry.anyNeedsTicking();
    }

    /**
     * Spawn a configured mob at a location. Returns the spawned entity, or
     * null if the mob id, location or entity type does not resolve, or if the
     * spawn is handed to a region thread on Folia. {@code source} records what
     * caused the spawn (spawner, command, ability...).
     */
    public Mob spawn(String id, Location where, String source) {
        // An unknown id is reported with its source, but a null id returns null without a report.
        MobDefinition definition = registry.get(id);
        if (definition == null) {
            if (id != null) {
                core.diagnostics().missing("mob", id, "richiesto da " + source);
            }
            return null;
        }
        if (where == null || where.getWorld() == null) {
            return null;
        }
        EntityType type = typeOf(definition.type());
        if (type == null) {
            core.diagnostics().unknown("tipo di entita'", definition.type(), "usato dal mob " + definition.id());
            return null;
        }
        // Under Folia the caller always gets null, even when the scheduled spawn later succeeds,
        // so a null result here does not mean failure.
        if (core.scheduler().isFolia()) {
            core.scheduler().region(where, () -> spawnHere(definition, type, where, source));
            return null;
        }
        return spawnHere(definition, type, where, source);
    }

    private Mob spawnHere(MobDefinition definition, EntityType type, Location where, String source) {
        // The cap counts every tracked mob, including ones adopted by adoptLoaded; with maxLive
        // 500 and 500 entries, the next spawn is refused and reported.
        if (live.size() >= maxLive) {
            // Report the reached cap instead of skipping the spawn silently.
            core.diagnostics().unknown("tetto dei mob", String.valueOf(maxLive),
                    "ci sono gia' " + live.size() + " mob personalizzati vivi: '" + definition.id()
                    + "' non e' comparso. Se non e' voluto, guarda le abilita' che generano mob.");
            return null;
        }
        try {
            // An entity type that is not a Mob is removed right away, so no undressed, untracked
            // entity stays in the world.
            Entity spawned = where.getWorld().spawnEntity(where, type);
            if (!(spawned instanceof Mob mob)) {
                spawned.remove();
                core.diagnostics().unknown("tipo di entita'", definition.type(),
                        "non e' un mob: il mob " + definition.id() + " non puo' esistere");
                return null;
            }
            // Order matters: dress writes the id first, track registers the mob before its
            // on-spawn actions and the event, so both can already find it through liveOf.
            dress(mob, definition, source);
            track(mob, definition);
            // Reached only when dress and track did not throw; a failure skips both counters.
            spawnedTotal.incrementAndGet();
            core.bumpStat("mob-spawnati", 1L);
            // The mob's own on-spawn trigger (if any) fires before the API
            // event: by the time a listener sees the mob it is fully dressed.
            if (!definition.onSpawn().isEmpty()) {
                core.actions().run(definition.onSpawn(),
                        ActionContext.ofMob(mob, null));
            }
            // API: let other plugins decorate or track the new mob.
            Bukkit.getPluginManager().callEvent(new CustomMobSpawnEvent(
                    definition.id(), mob, source == null ? "?" : source));
            return mob;
        } catch (Throwable failed) {
            // Errors are caught too; anything that is not an Exception is wrapped before reporting
            // under the key spawn:<id>, and null is returned.
            core.errors().report(failed instanceof Exception e ? e : new RuntimeException(failed), "spawn:" + definition.id());
            return null;
        }
    }

    /** Apply the whole definition to a freshly spawned entity. */
    public void dress(Mob mob, MobDefinition definition, String source) {
        // Tagging comes first so the entity carries its id and source even if a later step throws.
        PersistentDataContainer pdc = mob.getPersistentDataContainer();
        pdc.set(Keys.MOB, PersistentDataType.STRING, definition.id());
        pdc.set(Keys.MOB_SOURCE, PersistentDataType.STRING, source == null ? "?" : source);

        if (definition.hasName()) {
            mob.customName(core.messages().parse(definition.name()));
            mob.setCustomNameVisible(definition.nameVisible());
        }

        // Only MAX_HEALTH also refills current health; a value of 0 or less keeps the vanilla
        // attribute, so 0 in a definition means default.
        applyAttribute(mob, Attribute.MAX_HEALTH, definition.health(), true);
        applyAttribute(mob, Attribute.ATTACK_DAMAGE, definition.damage(), false);
        applyAttribute(mob, Attribute.MOVEMENT_SPEED, definition.speed(), false);
        applyAttribute(mob, Attribute.FOLLOW_RANGE, definition.followRange(), false);
        applyAttribute(mob, Attribute.KNOCKBACK_RESISTANCE, definition.knockbackResistance(), false);
        applyAttribute(mob, Attribute.ARMOR, definition.armor(), false);
        applyAttribute(mob, Attribute.SCALE, definition.scale(), false);

        mob.setGlowing(definition.glowing());
        mob.setSilent(definition.silent());
        mob.setInvulnerable(definition.invulnerable());
        mob.setGravity(definition.gravity());
        // A non-persistent definition leaves these flags at whatever the entity already had.
        if (definition.persistent()) {
            mob.setPersistent(true);
            mob.setRemoveWhenFarAway(false);
        }
        try {
            // An unaware mob does not move or act on its own, which is how noAi is applied.
            mob.setAware(!definition.noAi());
        } catch (Throwable notImplemented) {
            // Ignored where awareness is not supported.
        }
        // baby false forces adult, overriding any baby state the entity spawned with.
        if (mob instanceof Ageable ageable) {
            if (definition.baby()) {
                ageable.setBaby();
            } else {
                ageable.setAdult();
            }
        }
        // Mobs that must not burn in daylight get a carved pumpkin when their
        // helmet slot is empty; configured equipment is applied afterwards and wins.
        if (!definition.burnsInDaylight()) {
            EntityEquipment gear = mob.getEquipment();
            // Drop chance 0 so the protective pumpkin never drops on death.
            if (gear != null && isEmpty(gear.getHelmet())) {
                gear.setHelmet(new ItemStack(Material.CARVED_PUMPKIN));
                gear.setHelmetDropChance(0f);
            }
        }

        // Runs after the pumpkin, so a configured head item replaces it along with its own drop
        // chance.
        applyEquipment(mob, definition);
        applyPotions(mob, definition);
    }

    private static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.getType() == Material.AIR;
    }

    /**
     * With alsoFill, health becomes min(value, getValue()) because getValue includes modifiers:
     * base 40 with a -10 modifier gives a maximum of 30, so health is set to 30 rather than above
     * the maximum.
     */
    private void applyAttribute(Mob mob, Attribute attribute, double value, boolean alsoFill) {
        if (value <= 0) {
            return;
        }
        try {
            AttributeInstance instance = mob.getAttribute(attribute);
            if (instance == null) {
                return;
            }
            instance.setBaseValue(value);
            if (alsoFill) {
                mob.setHealth(Math.min(value, instance.getValue()));
            }
        } catch (Throwable skip) {
            // Attribute not present on this server/build; skip silently.
        }
    }

    private void applyEquipment(Mob mob, MobDefinition definition) {
        EntityEquipment equipment = mob.getEquipment();
        if (equipment == null || definition.equipment().isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> slot : definition.equipment().entrySet()) {
            ItemStack item = resolveItem(slot.getValue(), definition.id());
            if (item == null) {
                continue;
            }
            // A slot with no configured chance gets 0, so its item never drops.
            float chance = definition.equipmentDropChance().getOrDefault(slot.getKey(), 0.0).floatValue();
            // Keys are matched exactly against these six names; any other key, such as "Head", is
            // reported and its resolved item is not placed.
            switch (slot.getKey()) {
                case "head" -> {
                    equipment.setHelmet(item);
                    equipment.setHelmetDropChance(chance);
                }
                case "chest" -> {
                    equipment.setChestplate(item);
                    equipment.setChestplateDropChance(chance);
                }
                case "legs" -> {
                    equipment.setLeggings(item);
                    equipment.setLeggingsDropChance(chance);
                }
                case "feet" -> {
                    equipment.setBoots(item);
                    equipment.setBootsDropChance(chance);
                }
                case "hand" -> {
                    equipment.setItemInMainHand(item);
                    equipment.setItemInMainHandDropChance(chance);
                }
                case "offhand" -> {
                    equipment.setItemInOffHand(item);
                    equipment.setItemInOffHandDropChance(chance);
                }
                default -> core.diagnostics().unknown("slot", slot.getKey(), "equipaggiamento del mob " + definition.id());
            }
        }
    }

    /**
     * Resolve an item reference that may be a custom item id or a material.
     * Unknown references report to diagnostics with the given owner.
     */
    public ItemStack resolveItem(String raw, String owner) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Custom items take priority over a material of the same name; only when neither resolves
        // is the reference reported, lowercased.
        ItemStack ours = core.items().stack(raw);
        if (ours != null) {
            return ours;
        }
        Material material = Materials.of(raw);
        if (material != null) {
            return new ItemStack(material);
        }
        core.diagnostics().missing("item", raw.toLowerCase(Locale.ROOT), "citato da " + owner);
        return null;
    }

    private void applyPotions(Mob mob, MobDefinition definition) {
        for (String line : definition.potions()) {
            // Each line is an effect name optionally followed by a level, separated by whitespace.
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 0) {
                continue;
            }
            // A name with a colon is used as written; otherwise dashes become underscores and the
            // minecraft namespace is added, so "fire-resistance" becomes
            // "minecraft:fire_resistance".
            NamespacedKey key = NamespacedKey.fromString(parts[0].toLowerCase(Locale.ROOT).indexOf(':') >= 0
                    ? parts[0].toLowerCase(Locale.ROOT) : "minecraft:" + parts[0].toLowerCase(Locale.ROOT).replace('-', '_'));
            PotionEffectType type = key == null ? null : Registry.POTION_EFFECT_TYPE.get(key);
            if (type == null) {
                core.diagnostics().unknown("pozione", parts[0], "mob " + definition.id());
                continue;
            }
            // Trace: "speed 2" gives amplifier 1 (level II); a missing or unparsable level gives
            // 1, then 0; "speed 0" stays 0; a negative level is clamped to 0 below.
            int amplifier = parts.length > 1 ? parseInt(parts[1], 1) : 1;
            // Config amplifiers are 1-based (like commands); PotionEffect is 0-based.
            if (amplifier > 0) {
                amplifier -= 1;
            }
            // Integer.MAX_VALUE ticks keeps the effect for the mob's life; ambient is true and
            // particles are hidden.
            mob.addPotionEffect(new PotionEffect(type, Integer.MAX_VALUE, Math.max(0, amplifier), true, false));
        }
    }

    private static int parseInt(String raw, int fallback) {
        try {
            // Only reached with a token from split, so raw is non-null; NumberFormatException is
            // caught as a RuntimeException.
            return Integer.parseInt(raw.trim());
        } catch (RuntimeException notANumber) {
            return fallback;
        }
    }

    /** Resolve an entity type string accepting dashes, lowercase and namespaced forms. */
    public EntityType typeOf(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            // Tries the enum name first: "cave-spider" becomes CAVE_SPIDER. A namespaced form such
            // as "minecraft:zombie" fails here and falls through to the registry lookup.
            return EntityType.valueOf(raw.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException notAType) {
            NamespacedKey key = NamespacedKey.fromString(raw.trim().toLowerCase(Locale.ROOT));
            try {
                return key == null ? null : Registry.ENTITY_TYPE.get(key);
            } catch (Throwable noRegistry) {
                return null;
            }
        }
    }

    /** Register an already-spawned custom mob in the live registry. */
    public LiveMob track(Mob mob, MobDefinition definition) {
        // Keyed by UUID, so tracking the same mob twice replaces its entry and calls
        // bosses().onSpawn a second time.
        LiveMob entry = new LiveMob(mob, definition.id());
        live.put(mob.getUniqueId(), entry);
        core.bosses().onSpawn(entry, definition);
        return entry;
    }

    /** The live record for a spawned custom mob, or null. */
    public LiveMob liveOf(Entity entity) {
        return entity == null ? null : live.get(entity.getUniqueId());
    }

    /** Forget a mob (despawned or removed). */
    public void forget(UUID id) {
        // onGone fires only when an entry was present, so repeated forgets for one UUID notify
        // once.
        LiveMob entry = live.remove(id);
        if (entry != null) {
            core.bosses().onGone(entry);
        }
    }

    public Collection<LiveMob> living() {
        // A live view of the concurrent map: it reflects later changes and can be iterated while
        // spawns and forgets happen.
        return live.values();
    }

    public int liveCount() {
        return live.size();
    }

    public long spawnedTotal() {
        return spawnedTotal.get();
    }

    /**
     * Sweep loaded worlds and adopt custom mobs not yet tracked. Returns how
     * many were adopted.
     */
    public int adoptLoaded() {
        // Returns 0 under Folia, so nothing is adopted there.
        if (core.scheduler().isFolia()) {
            // Folia: iteration must happen from region threads; skip the sweep.
            return 0;
        }
        int found = 0;
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                // Already-tracked mobs are skipped so repeated sweeps do not register them again;
                // definitionOf filters out entities that are not custom mobs.
                if (!(entity instanceof Mob mob) || live.containsKey(mob.getUniqueId())) {
                    continue;
                }
                MobDefinition definition = registry.definitionOf(mob);
                if (definition == null) {
                    continue;
                }
                track(mob, definition);
                found++;
            }
        }
        return found;
    }

    /** Forget every tracked custom mob, notifying the boss handling for each. */
    public void clearAll() {
        // Notifies from a snapshot; an entry added during the callbacks is not notified but is
        // still removed by the clear that follows.
        for (LiveMob entry : new ArrayList<>(live.values())) {
            core.bosses().onGone(entry);
        }
        live.clear();
    }

    /** Roll a mob's custom drops for a death. */
    public List<ItemStack> rollDrops(MobDefinition definition, int looting, boolean byPlayer) {
        // The empty result is an immutable list; otherwise a fresh ArrayList is returned.
        if (definition.drops().isEmpty()) {
            return List.of();
        }
        List<ItemStack> out = new ArrayList<>();
        for (DropTable.Roll roll : definition.drops().roll(random, looting, byPlayer)) {
            // Custom items come first, then a material with the rolled amount; an id that resolves
            // to neither is reported and skipped, so the result can hold fewer stacks than there
            // were rolls.
            ItemStack stack = core.items().stack(roll.id(), roll.amount());
            if (stack == null) {
                Material material = Materials.of(roll.id());
                if (material == null) {
                    core.diagnostics().missing("item", roll.id(), "drop del mob " + definition.id());
                    continue;
                }
                stack = new ItemStack(material, roll.amount());
            }
            out.add(stack);
        }
        return out;
    }

}
