// Stand-in for org.bukkit.attribute.Attributable (no registry serves Paper).
package org.bukkit.attribute;

/** Something with attributes. */
public interface Attributable {

    AttributeInstance getAttribute(Attribute attribute);
}
