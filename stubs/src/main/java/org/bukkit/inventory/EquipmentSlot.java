// Stand-in for org.bukkit.inventory.EquipmentSlot (no registry serves Paper).
package org.bukkit.inventory;

/** A slot an entity wears or holds something in. */
public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
