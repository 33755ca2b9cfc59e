package net.lorletix.customizer.block;

import java.util.List;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.api.event.CustomBlockBreakEvent;
import net.lorletix.customizer.api.event.CustomBlockPlaceEvent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Piazza e rompe i blocchi personalizzati, e li difende dal clic destro che cambierebbe la nota.
 *
 * <p>Rottura e difesa toccano solo i blocchi che {@link BlockStore#owns} riconosce come nostri:
 * il blocco nota di un giocatore resta un blocco nota qualunque.
 */
public final class BlockListener implements Listener {

    private final CustomizerCore core;

    public BlockListener(CustomizerCore core) {
        this.core = core;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        String id = core.blocks().blockIdOf(event.getItemInHand());
        if (id == null) return;
        BlockData data = core.blocks().dataFor(id);
        if (data == null) {
            // Meglio l'item che resta in mano di un blocco nota qualunque al suo posto.
            event.setCancelled(true);
            if (core.blocks().deferred().contains(id)) core.diagnostics().deferred("blocco", id);
            else core.diagnostics().missing("blocco", id, "piazzato da " + event.getPlayer().getName());
            return;
        }
        Block block = event.getBlockPlaced();
        block.setBlockData(data, false);
        core.blockStore().remember(block, id, event.getPlayer().getUniqueId());
        Bukkit.getPluginManager().callEvent(new CustomBlockPlaceEvent(id, block, event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!core.blockStore().owns(block)) return;
        core.blockStore().forget(block);
        String id = core.blocks().idAt(block);
        if (id == null) return; // al suo posto c'e' altro: si rompe come vanilla

        List<ItemStack> drops = event.getPlayer().getGameMode() == GameMode.CREATIVE ? List.of()
                : List.of(core.blocks().itemFor(id));
        event.setDropItems(false);
        for (ItemStack stack : drops) {
            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), stack);
        }
        Bukkit.getPluginManager().callEvent(new CustomBlockBreakEvent(id, block, event.getPlayer(), drops));
    }

    /** Il clic destro cambierebbe la nota, cioe' il blocco: resta solo l'uso dell'item in mano. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onRetune(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || !core.blockStore().owns(event.getClickedBlock())) return;
        event.setUseInteractedBlock(Event.Result.DENY);
    }
}
