// Stand-in for io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.handler;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/** Code run when a lifecycle event fires. */
@FunctionalInterface
public interface LifecycleEventHandler<E extends LifecycleEvent> {

    void run(E event);
}
