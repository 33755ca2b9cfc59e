package net.lorletix.customizer.core.task;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Folia-safe scheduling facade over the Paper region, global, async and entity schedulers.
 *
 * <p>Most tasks it creates are tracked and cancelled on {@link #shutdown()}.
 */
public final class Scheduler {
    private final Plugin plugin;
    // Pruned of cancelled and finished tasks once it grows past 256; cancelAll (on shutdown) cancels and
    // clears the whole set.
    private final Set<ScheduledTask> tracked = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final boolean folia;

    public Scheduler(Plugin plugin) {
        this.plugin = plugin;
        // Only reported through isFolia; every method below uses the Paper region, global, async
        // and entity schedulers either way.
        this.folia = detectFolia();
    }

    private static boolean detectFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /** True when running on a regionized (Folia) server. */
    public boolean isFolia() { return folia; }

    /* --------------------------------------------------------------- global / async */

    /** Run on the global (main) thread as soon as possible — for shared, non-entity state. */
    public void global(Runnable task) {
        // Adapts the Runnable to the Consumer<ScheduledTask> the Paper scheduler expects; the task
        // handle is not passed on.
        track(Bukkit.getGlobalRegionScheduler().run(plugin, t -> task.run()));
    }

    /** Run on the global thread after {@code delayTicks}. */
    public void globalLater(Runnable task, long delayTicks) {
        // A zero or negative delay runs through run() instead of runDelayed.
        if (delayTicks <= 0) { global(task); return; }
        track(Bukkit.getGlobalRegionScheduler().runDelayed(plugin, t -> task.run(), delayTicks));
    }

    /** Run on the global thread every {@code periodTicks}, after {@code delayTicks}. */
    public ScheduledTask globalTimer(Runnable task, long delayTicks, long periodTicks) {
        ScheduledTask t = Bukkit.getGlobalRegionScheduler()
                .runAtFixedRate(plugin, st -> task.run(), Math.max(1, delayTicks), Math.max(1, periodTicks));
        track(t);
        return t;
    }

    /** Run on an async worker thread immediately. */
    public void async(Runnable task) {
        track(Bukkit.getAsyncScheduler().runNow(plugin, t -> task.run()));
    }

    /** Run asynchronously after a real-time delay. */
    public void asyncLater(Runnable task, long delayMillis) {
        if (delayMillis <= 0) { async(task); return; }
        track(Bukkit.getAsyncScheduler().runDelayed(plugin, t -> task.run(), delayMillis, TimeUnit.MILLISECONDS));
    }

    /** Run asynchronously every {@code periodMillis}, after {@code delayMillis}. */
    public ScheduledTask asyncTimer(Runnable task, long delayMillis, long periodMillis) {
        ScheduledTask t = Bukkit.getAsyncScheduler()
                .runAtFixedRate(plugin, st -> task.run(),
                        Math.max(1, delayMillis), Math.max(1, periodMillis), TimeUnit.MILLISECONDS);
        track(t);
        return t;
    }

    /* --------------------------------------------------------------------- entity */

    /** Run on the entity's scheduler, or the global thread when there is no entity. */
    public void entity(Entity entity, Runnable task) {
        if (entity == null) { global(task); return; }
        // Entity tasks are not tracked, so shutdown does not cancel them. With a null retired
        // callback nothing runs in their place if the entity is gone.
        entity.getScheduler().run(plugin, t -> task.run(), null);
    }

    /** Run on the entity's scheduler after {@code delayTicks}. */
    public void entityLater(Entity entity, Runnable task, long delayTicks) {
        if (entity == null) { globalLater(task, delayTicks); return; }
        if (delayTicks <= 0) { entity(entity, task); return; }
        entity.getScheduler().runDelayed(plugin, t -> task.run(), null, delayTicks);
    }

    /** Run on the entity's scheduler every {@code periodTicks}. */
    public ScheduledTask entityTimer(Entity entity, Runnable task, Runnable retired,
                                     long delayTicks, long periodTicks) {
        // Unlike entity and entityLater, a null entity does not fall back to the global thread;
        // callers get null back and nothing is scheduled.
        if (entity == null) return null;
        ScheduledTask t = entity.getScheduler()
                .runAtFixedRate(plugin, st -> task.run(), retired, Math.max(1, delayTicks), Math.max(1, periodTicks));
        track(t);
        return t;
    }

    /* --------------------------------------------------------------------- region */

    /** Run on the region thread owning {@code location}, or the global thread without one. */
    public void region(Location location, Runnable task) {
        // A location without a world has no owning region, so it is treated like no location.
        if (location == null || location.getWorld() == null) { global(task); return; }
        track(Bukkit.getRegionScheduler().run(plugin, location, t -> task.run()));
    }

    /** Remember a task, dropping cancelled and finished ones once the set grows past 256. */
    private void track(ScheduledTask task) {
        if (task == null) return;
        tracked.add(task);
        // Pruning only runs past 256 entries and drops only finished or cancelled tasks, so more
        // than 256 live tasks are all kept.
        if (tracked.size() > 256) tracked.removeIf(t -> !live(t));
    }

    /* ------------------------------------------------------- shared-state + repeating */

    /** Run on the global (shared-state) thread. */
    public void sync(Runnable task) { global(task); }

    /** Repeat on the global thread every {@code periodTicks}, first run after one period. */
    public ScheduledTask repeating(long periodTicks, Runnable task) {
        // The initial delay equals the period, so the first run comes one period in; a period of 0
        // or less becomes 1 tick.
        return globalTimer(task, periodTicks, periodTicks);
    }

    /** Cancel every tracked task. */
    public void shutdown() {
        cancelAll();
    }

    /**
     * Counts only tracked tasks; entity one-shot and delayed tasks are never included.
     */
    public int liveCount() {
        int count = 0;
        for (ScheduledTask t : tracked) if (live(t)) count++;
        return count;
    }

    /** Neither cancelled nor finished: a one-shot task that ran is done without being cancelled. */
    private static boolean live(ScheduledTask task) {
        return !task.isCancelled() && task.getExecutionState() != ScheduledTask.ExecutionState.FINISHED;
    }

    public void cancelAll() {
        // Cancel failures are swallowed so one bad task cannot stop the rest from being cancelled
        // before the set is cleared.
        for (ScheduledTask task : tracked) {
            try {
                task.cancel();
            } catch (Exception ignored) {
            }
        }
        tracked.clear();
    }
}
