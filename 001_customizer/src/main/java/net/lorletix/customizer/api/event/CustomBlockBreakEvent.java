/*
 * Bukkit event carrying the custom block id, the block, the breaking player and a frozen list of
 * drops. Listeners register through the one static HandlerList that both handler accessors return.
 */
package net.lorletix.customizer.api.event;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/** Fired when a player breaks a custom block. */
public final class CustomBlockBreakEvent extends CustomizerEvent {

    /**
     * Bukkit looks handlers up per event class, so every instance shares this one list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String blockId;
    private final Block block;
    private final Player player;
    private final List<ItemStack> drops;

    public CustomBlockBreakEvent(String blockId, Block block, Player player, List<ItemStack> drops) {
        this.blockId = blockId;
        this.block = block;
        this.player = player;
        // copyOf throws on a null list or element, and later edits to the caller's list never
        // reach listeners.
        this.drops = List.copyOf(drops);
    }

    public String blockId() { return blockId; }
    public Block block() { return block; }
    public Player player() { return player; }
    /** Unmodifiable copy of the drops. */
    public List<ItemStack> drops() { return drops; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
