// Stand-in for org.bukkit.event.Event (no registry serves Paper).
package org.bukkit.event;

/** Something that happened, passed to the listeners registered for its class. */
public abstract class Event {

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public abstract HandlerList getHandlers();

    /** What the server does with an action: deny it, decide as usual, or allow it. */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
