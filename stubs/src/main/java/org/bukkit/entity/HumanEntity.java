// Stand-in for org.bukkit.entity.HumanEntity (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import stub.Out;

/** A human: own inventory, hunger, and the inventory view open on screen. */
public class HumanEntity extends LivingEntity implements InventoryHolder {

    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView open;
    private int foodLevel = 20;

    public HumanEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        this.foodLevel = level;
    }

    /** Shows an inventory in place of the one open before (whose close event fires first). */
    public InventoryView openInventory(Inventory top) {
        close(false);
        open = new InventoryView(top, inventory, this);
        top.getViewers().add(this);
        showOpen();
        return open;
    }

    /** The view on screen; with nothing open, the player's own inventory. */
    public InventoryView getOpenInventory() {
        return open != null ? open : new InventoryView(inventory, inventory, this);
    }

    public void closeInventory() {
        close(true);
    }

    private void close(boolean shown) {
        InventoryView closing = open;
        if (closing == null) {
            return;
        }
        open = null;
        closing.getTopInventory().getViewers().remove(this);
        if (shown) {
            Out.line("[" + getName() + " menu] chiuso");
        }
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    /** Stand-in: prints the open menu, if any, as the player sees it: title, then each named slot. */
    void showOpen() {
        Inventory top = getOpenInventory().getTopInventory();
        if (top == inventory) {
            return;
        }
        Out.line("[" + getName() + " menu] " + Out.plain(top.title()) + " (" + top.getSize() / 9 + " righe)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && !Out.name(item).isBlank()) {
                Out.line("  [" + slot + "] " + Out.name(item));
            }
        }
    }
}
