// Stand-in for org.bukkit.entity.Item (no registry serves Paper).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A stack lying on the ground. */
public class Item extends Entity {

    private ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(EntityType.ITEM, location, UUID.randomUUID());
        this.stack = stack.clone();
    }

    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public String getName() {
        return stub.Out.name(stack);
    }
}
