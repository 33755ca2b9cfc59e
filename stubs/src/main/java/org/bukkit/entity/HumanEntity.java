// Stand-in for org.bukkit.entity.HumanEntity (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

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
            showClosed();
        }
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    /** Stand-in: prints the open inventory, if any, as the player sees it. */
    protected void showOpen() {
    }

    /** Stand-in: prints that the open inventory went away. */
    protected void showClosed() {
    }
}
