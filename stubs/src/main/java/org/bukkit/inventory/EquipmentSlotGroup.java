// Stand-in for org.bukkit.inventory.EquipmentSlotGroup (no registry serves Paper).
package org.bukkit.inventory;

import java.util.List;

/** A named group of equipment slots; here only its name (nothing asks which slots it holds). */
public final class EquipmentSlotGroup {

    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any");
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand");
    public static final EquipmentSlotGroup OFFHAND = new EquipmentSlotGroup("offhand");
    public static final EquipmentSlotGroup FEET = new EquipmentSlotGroup("feet");
    public static final EquipmentSlotGroup LEGS = new EquipmentSlotGroup("legs");
    public static final EquipmentSlotGroup CHEST = new EquipmentSlotGroup("chest");
    public static final EquipmentSlotGroup HEAD = new EquipmentSlotGroup("head");
    public static final EquipmentSlotGroup ARMOR = new EquipmentSlotGroup("armor");

    private static final List<EquipmentSlotGroup> ALL =
            List.of(ANY, MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, ARMOR);

    private final String name;

    private EquipmentSlotGroup(String name) {
        this.name = name;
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
    public String toString() {
        return name;
    }
}
