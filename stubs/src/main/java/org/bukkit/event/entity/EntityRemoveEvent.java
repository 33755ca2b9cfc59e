// Stand-in for org.bukkit.event.entity.EntityRemoveEvent (no registry serves Paper).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

/** An entity leaving the world. */
public class EntityRemoveEvent extends EntityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public EntityRemoveEvent(Entity what, Cause cause) {
        super(what);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /** Why the entity left. */
    public enum Cause {
        DEATH, PLAYER_QUIT, PLUGIN
    }
}
