// Stand-in for io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.LifecycleEventHandlerConfiguration;
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.PrioritizedLifecycleEventHandlerConfiguration;

/** A kind of lifecycle event; handlers are matched to it by identity. */
public interface LifecycleEventType<O extends LifecycleEventOwner, E extends LifecycleEvent,
        C extends LifecycleEventHandlerConfiguration<O>> {

    C newHandler(LifecycleEventHandler<? super E> handler);

    /** A type whose handlers carry a priority. */
    interface Prioritizable<O extends LifecycleEventOwner, E extends LifecycleEvent>
            extends LifecycleEventType<O, E, PrioritizedLifecycleEventHandlerConfiguration<O>> {

        @Override
        default PrioritizedLifecycleEventHandlerConfiguration<O> newHandler(LifecycleEventHandler<? super E> handler) {
            return new PrioritizedLifecycleEventHandlerConfiguration<>(this, handler);
        }
    }
}
