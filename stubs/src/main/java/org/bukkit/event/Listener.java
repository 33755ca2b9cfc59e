// Stand-in for org.bukkit.event.Listener (no registry serves Paper).
package org.bukkit.event;

/** A class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
