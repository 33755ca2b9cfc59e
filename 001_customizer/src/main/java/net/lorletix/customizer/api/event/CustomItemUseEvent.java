/*
 * Bukkit event reporting that a player used a custom item, with the item id, player, stack and the
 * name of the trigger that fired. Listeners register through the shared static HandlerList.
 */
package net.lorletix.customizer.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/** Fired when a player uses a custom item. */
public final class CustomItemUseEvent extends CustomizerEvent {

    /**
     * Bukkit resolves handlers per event class, so every instance shares this list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String itemId;
    private final Player player;
    private final ItemStack stack;
    private final String trigger;

    public CustomItemUseEvent(String itemId, Player player, ItemStack stack, String trigger) {
        this.itemId = itemId;
        this.player = player;
        // The stack reference is stored as passed, so listeners and the caller see the same
        // object.
        this.stack = stack;
        this.trigger = trigger;
    }

    public String itemId() { return itemId; }
    public Player player() { return player; }
    public ItemStack stack() { return stack; }
    /** Trigger that activated the item. */
    public String trigger() { return trigger; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
