package net.lorletix.customizer.mob;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.action.ActionContext;
import net.lorletix.customizer.core.config.ConfigFile;
import net.lorletix.customizer.model.Keys;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * The boss runtime: boss bars, phases and the periodic ability scheduler.
 *
 * <p>On Paper there is ONE global heartbeat that walks every living mob —
 * that same walk COLLECTS invalid entries, so it doubles as the
 * garbage collection for the live map. On Folia every mob that has
 * something to tick gets its OWN entity-bound timer instead.
 *
 * <p>Every ability keeps its own cooldown clock per mob. Target and range
 * conditions are honored here; everything else is the actions' business.
 */
public final class BossService {

    private final CustomizerCore core;
    private final Random random = new Random();
    /**
     * Concurrent because on Folia, timers are added and removed from different region threads.
     */
    private final Map<UUID, ScheduledTask> perMobTasks = new ConcurrentHashMap<>();
    private ScheduledTask globalTask;
    private long periodTicks = 10L;
    private boolean running;

    public BossService(CustomizerCore core) {
        this.core = core;
    }

    /** Starts the heartbeat — no-op when nothing in the pack ticks or the licence declines. */
    public void start() {
        // A restart first cancels the old heartbeat and the per-mob timers, so no timer ever runs
        // twice.
        stop();
        ConfigFile main = core.configs().main();
        // The period is clamped to 1..100 ticks, and is 10 when there is no main config.
        this.periodTicks = main == null ? 10L : main.getInt("mobs.ability-period-ticks", 10, 1, 100);
        if (!core.mobs().anyNeedsTicking()) {
            return;
        }
        if (!core.license().feature("Boss con barra della vita, fasi e abilita' a tempo",
                core.license().limits().bosses())) {
            return;
        }
        this.running = true;
        if (core.scheduler().isFolia()) {
            return; // per-entity timers, started on spawn
        }
        this.globalTask = core.scheduler().repeating(periodTicks, this::tickAll);
    }

    /** Stops every timer. */
    public void stop() {
        // Cleared first, so an onSpawn racing with stop starts no new Folia timer.
        this.running = false;
        if (globalTask != null) {
            try {
                globalTask.cancel();
            } catch (Exception ignored) {
                // best effort
            }
            this.globalTask = null;
        }
        for (ScheduledTask task : perMobTasks.values()) {
            try {
                task.cancel();
            } catch (Exception ignored) {
                // best effort
            }
        }
        perMobTasks.clear();
    }

    public boolean running() {
        return running;
    }

    /**
     * Wires a freshly tracked mob: boss bar for bosses, and — on Folia —
     * this mob's dedicated ability timer (only when there is something to
     * tick, so plain bosses pay nothing).
     */
    public void onSpawn(LiveMob entry, MobDefinition definition) {
        if (!definition.boss()) {
            return;
        }
        if (!core.license().limits().bosses()) {
            // the feature gate: a pack may declare boss:, the license decides
            // whether it is honored
            return;
        }
        // A blank bar title falls back to the mob's name.
        BossBar bar = BossBar.bossBar(
                core.messages().parse(definition.bossBarTitle().isBlank()
                        ? definition.name() : definition.bossBarTitle()),
                1.0f, colorOf(definition.bossBarColor()), overlayOf(definition.bossBarStyle()));
        entry.bar(bar);
        // Only while running, so a declined licence or a pack with nothing to tick starts no
        // timers, though the bar still exists.
        if (running && core.scheduler().isFolia() && definition.needsTicking()) {
            ScheduledTask task = core.scheduler().entityTimer(
                    entry.entity(), () -> tickOne(entry), () -> onGone(entry), periodTicks, periodTicks);
            if (task != null) {
                perMobTasks.put(entry.id(), task);
            }
        }
    }

    /** A gone mob's bar is taken from every viewer and its timer stopped. */
    public void onGone(LiveMob entry) {
        BossBar bar = entry.bar();
        if (bar != null) {
            for (UUID id : new HashSet<>(entry.barViewers())) {
                Player player = Bukkit.getPlayer(id);
                if (player != null) {
                    player.hideBossBar(bar);
                }
            }
            entry.barViewers().clear();
            entry.bar(null);
        }
        ScheduledTask task = perMobTasks.remove(entry.id());
        if (task != null) {
            try {
                task.cancel();
            } catch (Exception ignored) {
                // best effort
            }
        }
    }

    // ------------------------------------------------------------------ global tick

    private void tickAll() {
        // Created only when needed, since most walks find no dead entry.
        List<LiveMob> gone = null;
        for (LiveMob entry : core.mobs().living()) {
            if (!entry.valid()) {
                // the free garbage collection — this walk sees every mob anyway
                if (gone == null) {
                    gone = new ArrayList<>(2);
                }
                gone.add(entry);
                continue;
            }
            tickOne(entry);
        }
        // Entries are forgotten only after the walk, so the living collection is never changed
        // while it is being iterated.
        if (gone != null) {
            for (LiveMob entry : gone) {
                core.mobs().forget(entry.id());
            }
        }
    }

    /** One mob's tick: phase, bar, abilities — all behind one guard. */
    private void tickOne(LiveMob entry) {
        // Throwables that are not Exceptions are wrapped, because the error report takes an
        // Exception.
        try {
            // On Folia there is no global walk, so each timer drops its own invalid entry here.
            if (!entry.valid()) {
                core.mobs().forget(entry.id());
                return;
            }
            MobDefinition definition = core.mobs().get(entry.definitionId());
            if (definition == null) {
                return; // no loaded definition for this entry
            }
            Mob mob = entry.entity();
            double fraction = healthFraction(mob);
            updatePhase(entry, definition, mob, fraction);
            updateBar(entry, definition, mob, fraction);
            runAbilities(entry, definition, mob);
        } catch (Throwable failure) {
            // one mob must never stop the walk over the others
            core.errors().report(failure instanceof Exception e ? e : new RuntimeException(failure),
                    "boss:" + entry.definitionId());
        }
    }

    // ------------------------------------------------------------------ health fraction

    private static double healthFraction(Mob mob) {
        AttributeInstance attribute = mob.getAttribute(Attribute.MAX_HEALTH);
        // Without the attribute the vanilla default of 20 health is assumed.
        double max = attribute == null ? 20.0 : attribute.getValue();
        // A zero or negative max would divide badly, so the bar just shows full.
        if (max <= 0.0) {
            return 1.0;
        }
        // Clamped to 0..1: health 5 of max 20 gives 0.25, and health 30 above max 20 gives 1.0.
        return Math.max(0.0, Math.min(1.0, mob.getHealth() / max));
    }

    // ------------------------------------------------------------------ phases

    /**
     * Advances the phase monotonically (a regenerating boss does not
     * rewind): every threshold crossed enters the phase in order, running
     * its on-enter actions and resetting the abilities' cooldowns.
     */
    private void updatePhase(LiveMob entry, MobDefinition definition, Mob mob, double fraction) {
        if (definition.phases().isEmpty()) {
            return;
        }
        int should = definition.phaseFor(fraction);
        if (should <= entry.phase()) {
            return;
        }
        // Phase numbers are 1-based indexes into phases(), and 0 means no phase entered yet.
        // Dropping from phase 0 straight to phase 2 enters phase 1 and then phase 2, each with its
        // own on-enter actions and cooldown reset.
        for (int phase = entry.phase() + 1; phase <= should; phase++) {
            MobDefinition.Phase step = definition.phases().get(phase - 1);
            entry.phase(phase);
            // Every phase entered restarts all ability cooldowns of this mob.
            entry.resetAbilities();
            mob.getPersistentDataContainer().set(Keys.MOB_PHASE, PersistentDataType.INTEGER, phase);
            if (!step.barColor().isBlank() && entry.bar() != null) {
                entry.bar().color(colorOf(step.barColor()));
            }
            if (!step.onEnter().isEmpty()) {
                core.actions().run(step.onEnter(),
                        ActionContext.ofMob(mob, mob.getTarget()).with("fase", step.name()));
            }
        }
    }

    // ------------------------------------------------------------------ bar

    private void updateBar(LiveMob entry, MobDefinition definition, Mob mob, double fraction) {
        BossBar bar = entry.bar();
        if (bar == null) {
            return;
        }
        bar.progress((float) fraction);
        Set<UUID> nowSeeing = new HashSet<>();
        List<Player> near = nearbyPlayers(mob, definition.bossBarRange());
        // Return before the removeIf below, so a failed scan does not hide the bar from everyone.
        if (near == null) {
            return; // the scan failed: the viewers stay until the retry
        }
        for (Player player : near) {
            nowSeeing.add(player.getUniqueId());
            // add() is true only for a player who was not already a viewer, so the bar is shown
            // once, not every tick.
            if (entry.barViewers().add(player.getUniqueId())) {
                player.showBossBar(bar);
            }
        }
        // Players who left the range lose the bar; ids of offline players are just dropped.
        entry.barViewers().removeIf(id -> {
            if (nowSeeing.contains(id)) {
                return false;
            }
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                player.hideBossBar(bar);
            }
            return true;
        });
    }

    /** Bounded scan around the mob — never the whole world list; null when the scan fails. */
    private List<Player> nearbyPlayers(Mob mob, double range) {
        // The radius is kept within 8 to 128 blocks on each axis of a box: range 200 gives 128,
        // and range 0 gives 8.
        double radius = Math.max(8.0, Math.min(128.0, range));
        try {
            List<Player> out = new ArrayList<>();
            for (Entity other : mob.getWorld().getNearbyEntities(mob.getLocation(),
                    radius, radius, radius)) {
                if (other instanceof Player player && player.isValid()) {
                    out.add(player);
                }
            }
            return out;
        } catch (Throwable otherRegion) {
            return null; // the scan failed — retry next tick
        }
    }

    // ------------------------------------------------------------------ abilities

    private void runAbilities(LiveMob entry, MobDefinition definition, Mob mob) {
        List<MobDefinition.Ability> abilities = definition.abilitiesIn(entry.phase());
        if (abilities.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        LivingEntity target = mob.getTarget();
        for (MobDefinition.Ability ability : abilities) {
            // No target means skip without claiming, so the cooldown stays ready for when a target
            // appears.
            if (ability.needsTarget() && target == null) {
                continue;
            }
            // A range of 0 or less means no distance limit.
            if (ability.needsTarget() && ability.range() > 0.0) {
                try {
                    // Squared distances avoid a square root; range 6 compares against 36.
                    // Locations in different worlds throw here, and that counts as out of range.
                    if (target.getLocation().distanceSquared(mob.getLocation())
                            > ability.range() * ability.range()) {
                        continue;
                    }
                } catch (Throwable otherWorld) {
                    continue;
                }
            }
            // The cooldown is claimed before the chance roll, so a failed roll still uses up this
            // cycle and the ability waits a full "every" before it can try again.
            if (!entry.claimAbility(ability.id(), ability.every(), now)) {
                continue;
            }
            // A chance of 1 or more always fires; 0.25 fires on about a quarter of the claims.
            if (ability.chance() < 1.0 && random.nextDouble() >= ability.chance()) {
                continue;
            }
            core.actions().run(ability.actions(),
                    ActionContext.ofMob(mob, target).with("abilita", ability.id()));
        }
    }

    // ------------------------------------------------------------------ enums (with fallbacks)

    static BossBar.Color colorOf(String raw) {
        if (raw == null || raw.isBlank()) {
            return BossBar.Color.RED;
        }
        try {
            return BossBar.Color.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return BossBar.Color.RED; // a typo gives a red bar, not a dead boss
        }
    }

    static BossBar.Overlay overlayOf(String raw) {
        if (raw == null || raw.isBlank()) {
            return BossBar.Overlay.PROGRESS;
        }
        // Hyphens become underscores, so "notched-6" matches NOTCHED_6; an unknown name falls back
        // to PROGRESS.
        String cleaned = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        try {
            return BossBar.Overlay.valueOf(cleaned);
        } catch (IllegalArgumentException unknown) {
            return BossBar.Overlay.PROGRESS;
        }
    }
}
