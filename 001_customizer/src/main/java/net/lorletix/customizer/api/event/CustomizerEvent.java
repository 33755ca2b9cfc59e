/*
 * Base class that makes every customizer event synchronous and requires each subclass to return
 * its handlers.
 */
package net.lorletix.customizer.api.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base for events fired by shadow-customizer.
 */
public abstract class CustomizerEvent extends Event {

    protected CustomizerEvent() {
        // false declares the event synchronous rather than async.
        super(false);
    }

    @Override
    public abstract HandlerList getHandlers();
}
