// Stand-in for io.papermc.paper.plugin.lifecycle.event.handler.configuration.LifecycleEventHandlerConfiguration (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.handler.configuration;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

/** A handler together with the event type it is for, ready to register. */
public record LifecycleEventHandlerConfiguration<O extends LifecycleEventOwner>(LifecycleEventType<?, ?> type,
                                                                                LifecycleEventHandler<?> handler) {
}
