// Stand-in for io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.handler.configuration.LifecycleEventHandlerConfiguration;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.plugin.PluginLogger;

/** The lifecycle handlers one owner (a plugin or a bootstrap context) registered. */
public final class LifecycleEventManager<O extends LifecycleEventOwner> {

    private final O owner;
    private final List<LifecycleEventHandlerConfiguration<?>> handlers = new CopyOnWriteArrayList<>();

    public LifecycleEventManager(O owner) {
        this.owner = owner;
    }

    public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? super O, ? extends E> eventType,
                                                                LifecycleEventHandler<? super E> eventHandler) {
        registerEventHandler(eventType.newHandler(eventHandler));
    }

    public void registerEventHandler(LifecycleEventHandlerConfiguration<? super O> handlerConfiguration) {
        handlers.add(handlerConfiguration);
    }

    /** Stand-in for the server firing {@code type}: runs this owner's handlers for it, in order. */
    @SuppressWarnings("unchecked")
    public <E extends LifecycleEvent> void fire(LifecycleEventType<?, E> type, E event) {
        // Handlers run strictly in registration order; Paper orders prioritized handler
        // configurations by their priority, which this loop never consults.
        for (LifecycleEventHandlerConfiguration<?> handler : handlers) {
            if (handler.type() != type) {
                continue;
            }
            try {
                ((LifecycleEventHandler<E>) handler.handler()).run(event);
            } catch (Throwable failure) {
                String name = owner.getPluginMeta().getName();
                PluginLogger.of("Server").log(Level.SEVERE, "Could not run a lifecycle event handler from " + name, failure);
            }
        }
    }
}
