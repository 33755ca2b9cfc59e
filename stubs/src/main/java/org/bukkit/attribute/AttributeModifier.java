// Stand-in for org.bukkit.attribute.AttributeModifier (no registry serves Paper).
package org.bukkit.attribute;

import java.util.Objects;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

/** A keyed change to an attribute, active in a slot group. */
public final class AttributeModifier implements Keyed {

    /** How the amount is applied. */
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;
    /**
     * Kept for equals and hashCode only; Bukkit also returns it from getSlotGroup.
     */
    private final EquipmentSlotGroup slot;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = key;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttributeModifier that && key.equals(that.key) && amount == that.amount
                && operation == that.operation && slot == that.slot;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, amount, operation, slot);
    }

    @Override
    public String toString() {
        // Space-separated fields, unlike Bukkit's labelled AttributeModifier{...} text.
        return key + " " + amount + " " + operation + " " + slot;
    }
}
