// Stand-in for org.bukkit.attribute.AttributeInstance (no registry serves Paper).
package org.bukkit.attribute;

/** One attribute of one entity. The entities here carry no modifiers, so the value is the base value. */
public final class AttributeInstance {

    private double base;

    public AttributeInstance(Attribute attribute) {
        this.base = attribute.getDefaultValue();
    }

    public void setBaseValue(double value) {
        this.base = value;
    }

    public double getValue() {
        return base;
    }
}
