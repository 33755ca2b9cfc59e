/*
 * Bukkit event carrying a placed custom block's id, the block and the placing player. Listeners
 * register through the one static HandlerList that both handler accessors return.
 */
package net.lorletix.customizer.api.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/** Fired when a player places a custom block. */
public final class CustomBlockPlaceEvent extends CustomizerEvent {

    /**
     * Shared by every instance because Bukkit resolves handlers per event class.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String blockId;
    private final Block block;
    private final Player player;

    public CustomBlockPlaceEvent(String blockId, Block block, Player player) {
        this.blockId = blockId;
        this.block = block;
        this.player = player;
    }

    public String blockId() { return blockId; }
    public Block block() { return block; }
    public Player player() { return player; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
