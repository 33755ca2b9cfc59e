// Stand-in for io.papermc.paper.threadedregions.scheduler.EntityScheduler (no registry serves Paper).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks that follow one entity. Each method returns null when the entity is already removed;
 * a task whose entity is removed before it runs is dropped and its {@code retired} callback runs.
 */
public interface EntityScheduler {

    /** Runs on the next tick. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);

    /** Runs after {@code delayTicks} (at least 1). */
    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks);

    /** Runs after {@code initialDelayTicks}, then every {@code periodTicks} (both at least 1). */
    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                 long initialDelayTicks, long periodTicks);
}
