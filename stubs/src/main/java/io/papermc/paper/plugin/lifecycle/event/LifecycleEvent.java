// Stand-in for io.papermc.paper.plugin.lifecycle.event.LifecycleEvent (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event;

/** An event of the server's lifecycle (bootstrap, commands). */
public interface LifecycleEvent {
}
