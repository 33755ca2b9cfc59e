// Stand-in for org.bukkit.event.EventPriority (no registry serves Paper).
package org.bukkit.event;

/** Order in which handlers run, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
