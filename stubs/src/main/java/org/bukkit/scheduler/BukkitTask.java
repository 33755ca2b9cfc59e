// Stand-in for org.bukkit.scheduler.BukkitTask (no registry serves Paper).
package org.bukkit.scheduler;

/** A task handed to the {@link BukkitScheduler}; its callers keep no handle. */
public interface BukkitTask {
}
