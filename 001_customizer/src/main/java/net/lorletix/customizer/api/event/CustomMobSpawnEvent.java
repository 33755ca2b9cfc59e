/*
 * Bukkit event for a spawned custom mob, carrying its id, the entity and a source tag. Listeners
 * register through the shared static HandlerList returned by both accessors.
 */
package net.lorletix.customizer.api.event;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

/** Fired when a custom mob spawns. */
public final class CustomMobSpawnEvent extends CustomizerEvent {

    /**
     * Bukkit resolves handlers per event class, so every instance shares it.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String mobId;
    private final Entity entity;
    private final String source;

    public CustomMobSpawnEvent(String mobId, Entity entity, String source) {
        this.mobId = mobId;
        this.entity = entity;
        this.source = source;
    }

    public String mobId() { return mobId; }
    public Entity entity() { return entity; }
    /** Spawn source, e.g. "api". */
    public String source() { return source; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
