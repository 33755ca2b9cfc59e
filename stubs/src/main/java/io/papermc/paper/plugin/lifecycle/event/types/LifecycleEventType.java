// Stand-in for io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.LifecycleEventHandlerConfiguration;

/** A kind of lifecycle event; handlers are matched to it by identity. */
public interface LifecycleEventType<O extends LifecycleEventOwner, E extends LifecycleEvent> {

    default LifecycleEventHandlerConfiguration<O> newHandler(LifecycleEventHandler<? super E> handler) {
        return new LifecycleEventHandlerConfiguration<>(this, handler);
    }
}
