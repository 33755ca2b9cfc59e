// Stand-in for org.bukkit.inventory.EquipmentSlotGroup (no registry serves Paper).
package org.bukkit.inventory;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** A named group of equipment slots. */
public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {

    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any", EquipmentSlot.values());
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand", EquipmentSlot.HAND);
    public static final EquipmentSlotGroup OFFHAND = new EquipmentSlotGroup("offhand", EquipmentSlot.OFF_HAND);
    public static final EquipmentSlotGroup FEET = new EquipmentSlotGroup("feet", EquipmentSlot.FEET);
    public static final EquipmentSlotGroup LEGS = new EquipmentSlotGroup("legs", EquipmentSlot.LEGS);
    public static final EquipmentSlotGroup CHEST = new EquipmentSlotGroup("chest", EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup HEAD = new EquipmentSlotGroup("head", EquipmentSlot.HEAD);
    public static final EquipmentSlotGroup ARMOR = new EquipmentSlotGroup("armor",
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);

    private static final List<EquipmentSlotGroup> ALL =
            List.of(ANY, MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, ARMOR);

    private final String name;
    private final Set<EquipmentSlot> slots;

    private EquipmentSlotGroup(String name, EquipmentSlot... slots) {
        this.name = name;
        this.slots = Set.of(slots);
    }

    /** The group with this lower-case name, or null. */
    public static EquipmentSlotGroup getByName(String name) {
        for (EquipmentSlotGroup group : ALL) {
            if (group.name.equals(name)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public boolean test(EquipmentSlot slot) {
        return slots.contains(slot);
    }

    @Override
    public String toString() {
        return name;
    }
}
