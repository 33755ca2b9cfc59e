// Stand-in for org.bukkit.inventory.Inventory (no registry serves Paper).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

/**
 * Numbered slots. {@link #setItem} stores a copy; {@link #getItem} returns the stored stack itself,
 * so changing it changes the slot, and a stack brought to amount 0 leaves the slot empty.
 */
public class Inventory {

    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** Stand-in: the title views of this inventory show. */
    public Component title() {
        return title;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        if (item != null && (item.getType().isAir() || item.getAmount() <= 0)) {
            slots[slot] = null;
        }
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null ? null : item.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The slots {@link #addItem} fills. */
    protected int storageSize() {
        return slots.length;
    }

    /**
     * Adds the stacks: first onto similar stacks with room, then into empty slots. The given stacks
     * are reduced by what went in; what did not fit comes back by argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && item.getAmount() > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there != null && there.isSimilar(item) && there.getAmount() < max) {
                    int moved = Math.min(max - there.getAmount(), item.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < storageSize() && item.getAmount() > 0; slot++) {
                if (getItem(slot) == null) {
                    int moved = Math.min(max, item.getAmount());
                    ItemStack part = item.clone();
                    part.setAmount(moved);
                    setItem(slot, part);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) {
                left.put(index, item);
            }
        }
        return left;
    }
}
