// Stand-in for io.papermc.paper.plugin.lifecycle.event.handler.configuration.PrioritizedLifecycleEventHandlerConfiguration (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.handler.configuration;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

/** The configuration of a handler for a prioritizable type (the callers keep the default priority). */
public class PrioritizedLifecycleEventHandlerConfiguration<O extends LifecycleEventOwner>
        extends LifecycleEventHandlerConfiguration<O> {

    public PrioritizedLifecycleEventHandlerConfiguration(LifecycleEventType<?, ?, ?> type, LifecycleEventHandler<?> handler) {
        super(type, handler);
    }
}
