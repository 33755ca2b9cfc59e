// Stand-in for org.bukkit.inventory.meta.ItemMeta (no registry serves Paper).
package org.bukkit.inventory.meta;

import java.util.List;

import com.google.common.collect.Multimap;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/** Everything about a stack beyond type and amount; {@link stub.Meta} implements it. */
public interface ItemMeta extends Cloneable {

    PersistentDataContainer getPersistentDataContainer();

    Component displayName();

    void displayName(Component name);

    boolean hasDisplayName();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    void setEnchantmentGlintOverride(Boolean glint);

    void setMaxStackSize(Integer max);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    /** The modifiers, or null when there are none. */
    Multimap<Attribute, AttributeModifier> getAttributeModifiers();

    /** @throws IllegalArgumentException if the attribute already has a modifier with this key, as on Paper */
    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    void addItemFlags(ItemFlag... flags);

    void setItemModel(NamespacedKey model);

    CustomModelDataComponent getCustomModelDataComponent();

    void setCustomModelDataComponent(CustomModelDataComponent component);

    void setCustomModelData(Integer data);

    ItemMeta clone();
}
