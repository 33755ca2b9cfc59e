// Stand-in for org.bukkit.event.Cancellable (no registry serves Paper).
package org.bukkit.event;

/** An event whose action the server skips when a handler cancels it. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
