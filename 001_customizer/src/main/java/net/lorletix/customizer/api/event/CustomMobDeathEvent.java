/*
 * Bukkit event for a dying custom mob, carrying its id, the entity, the killing player and a
 * frozen copy of the drops. Listeners register through the one static HandlerList that both
 * handler accessors return.
 */
package net.lorletix.customizer.api.event;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/** Fired when a custom mob dies. */
public final class CustomMobDeathEvent extends CustomizerEvent {

    /**
     * Bukkit resolves handlers per event class, so every instance shares this one list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String mobId;
    private final Entity entity;
    private final Player killer;
    private final List<ItemStack> drops;

    public CustomMobDeathEvent(String mobId, Entity entity, Player killer, List<ItemStack> drops) {
        this.mobId = mobId;
        this.entity = entity;
        this.killer = killer;
        // copyOf throws on a null list or element and detaches the event from later changes to the
        // caller's list.
        this.drops = List.copyOf(drops);
    }

    public String mobId() { return mobId; }
    public Entity entity() { return entity; }
    public Player killer() { return killer; }
    /** Unmodifiable copy of the drops. */
    public List<ItemStack> drops() { return drops; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
