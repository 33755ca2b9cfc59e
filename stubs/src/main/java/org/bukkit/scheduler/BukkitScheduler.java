// Stand-in for org.bukkit.scheduler.BukkitScheduler (no registry serves Paper).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** The classic scheduler, as bStats calls it. */
public interface BukkitScheduler {

    /** Runs the task on the main thread on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
