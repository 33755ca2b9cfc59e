/*
 * Sends inventory clicks, drags and closes to the Menu that owns the inventory. The owner is found
 * through the inventory holder. A static map links each player's UUID to the last menu opened for
 * them: Menu.open records the menu here through opened, and closeAll closes every menu in the map
 * and then empties it.
 */
package net.lorletix.customizer.core.gui;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Porta click e chiusure al menu aperto e tiene l'elenco dei menu aperti,
 * per chiuderli tutti alla ricarica o allo spegnimento.
 */
public final class MenuManager implements Listener {

    /**
     * Static and concurrent, keyed by player UUID. A second menu opened by the same player
     * replaces the first entry.
     */
    private static final Map<UUID, Menu> OPEN = new ConcurrentHashMap<>();

    static void opened(Player viewer, Menu menu) {
        OPEN.put(viewer.getUniqueId(), menu);
    }

    /** Chiude ogni menu ancora aperto. */
    public static void closeAll() {
        // Loops over a copy, because closing an inventory can fire InventoryCloseEvent, and
        // onClose removes entries from OPEN during the loop.
        for (Menu menu : new ArrayList<>(OPEN.values())) {
            menu.close();
        }
        OPEN.clear();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onClick(InventoryClickEvent event) {
        // Ownership is decided by the holder object, not the title. Cancelling and dispatch to a
        // button happen in Menu.handle.
        if (event.getInventory().getHolder() instanceof Menu menu) menu.handle(event);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onDrag(InventoryDragEvent event) {
        // Drags get no per-slot handler and are simply cancelled, so nothing can be spread into
        // the menu's slots.
        if (event.getInventory().getHolder() instanceof Menu) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof Menu menu) {
            // The two-argument remove drops the entry only if it still points to this menu.
            // Closing an old menu after a newer one was opened for the same player keeps the newer
            // record.
            OPEN.remove(event.getPlayer().getUniqueId(), menu);
        }
    }
}
