// Stand-in for Paper's item meta implementation (no registry serves Paper).
package stub;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/** The one item meta: every field of every kind of item the plugins touch. Equal when all fields are. */
public final class Meta implements Damageable {

    private PersistentDataContainer data = new PersistentDataContainer();
    private Component displayName;
    private List<Component> lore;
    private boolean unbreakable;
    private Boolean glint;
    private Integer maxStack;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private NamespacedKey itemModel;
    private List<String> modelStrings;
    private Integer modelData;
    private int damage;
    private Integer maxDamage;

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        this.displayName = name;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean glint) {
        this.glint = glint;
    }

    public boolean hasMaxStackSize() {
        return maxStack != null;
    }

    public int getMaxStackSize() {
        // With no max stack size set, unboxing the null throws NullPointerException here, where
        // Paper's meta fails a state check and asks for hasMaxStackSize first.
        return maxStack;
    }

    @Override
    public void setMaxStackSize(Integer max) {
        this.maxStack = max;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    /** Without {@code ignoreLevelRestriction}, a level over the enchantment's top is refused. */
    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Only the top level is checked here, so a level under the enchantment's start level, such
        // as 0, is accepted; Bukkit's meta refuses that too unless ignoreLevelRestriction is set.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) {
            return false;
        }
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        // The copy handed out here is a mutable multimap, where Bukkit documents an immutable
        // copy, so writing to it works here but throws on a server.
        return modifiers.isEmpty() ? null : LinkedHashMultimap.create(modifiers);
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        for (AttributeModifier present : modifiers.get(attribute)) {
            if (present.getKey().equals(modifier.getKey())) {
                throw new IllegalArgumentException("Cannot register AttributeModifier. Modifier is already applied! "
                        + modifier);
            }
        }
        return modifiers.put(attribute, modifier);
    }

    @Override
    public void addItemFlags(ItemFlag... add) {
        flags.addAll(List.of(add));
    }

    @Override
    public void setItemModel(NamespacedKey model) {
        this.itemModel = model;
    }

    /** A detached copy: changes count once set back with {@link #setCustomModelDataComponent}. */
    @Override
    public CustomModelDataComponent getCustomModelDataComponent() {
        List<String> strings = new ArrayList<>(modelStrings == null ? List.of() : modelStrings);
        return new CustomModelDataComponent() {
            private List<String> values = strings;

            @Override
            public List<String> getStrings() {
                return values;
            }

            @Override
            public void setStrings(List<String> replacement) {
                values = List.copyOf(replacement);
            }
        };
    }

    @Override
    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        this.modelStrings = component == null || component.getStrings().isEmpty()
                ? null : List.copyOf(component.getStrings());
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.modelData = data;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public void setMaxDamage(Integer max) {
        this.maxDamage = max;
    }

    @Override
    public Meta clone() {
        try {
            Meta copy = (Meta) super.clone();
            copy.data = new PersistentDataContainer(data);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.modifiers = LinkedHashMultimap.create(modifiers);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    private List<Object> fields() {
        return java.util.Arrays.asList(data, displayName, lore, unbreakable, glint, maxStack, enchants, modifiers,
                flags, itemModel, modelStrings, modelData, damage, maxDamage);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Meta that && fields().equals(that.fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }
}
