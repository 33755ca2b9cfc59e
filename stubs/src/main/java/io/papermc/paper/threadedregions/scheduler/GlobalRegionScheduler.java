// Stand-in for io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler (no registry serves Paper).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the main thread, counted in ticks. */
public interface GlobalRegionScheduler {

    /** Runs on the next tick. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task);

    /** Runs after {@code delayTicks} (at least 1). */
    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks);

    /** Runs after {@code initialDelayTicks}, then every {@code periodTicks} (both at least 1). */
    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks);
}
