// Stand-in for io.papermc.paper.threadedregions.scheduler.RegionScheduler (no registry serves Paper).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the thread owning a place (outside Folia, the main thread). */
public interface RegionScheduler {

    /** Runs on the next tick. */
    ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task);
}
