// Stand-in for org.bukkit.event.world.EntitiesLoadEvent (no registry serves Paper).
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** The entities of a chunk coming into the world from disk. */
public class EntitiesLoadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final List<Entity> entities;

    public EntitiesLoadEvent(Chunk chunk, List<Entity> entities) {
        this.entities = entities;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
