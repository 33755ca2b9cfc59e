// Stand-in for org.bukkit.Registry (no registry serves Paper).
package org.bukkit;

import java.util.Arrays;

import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffectType;

import stub.SimpleRegistry;

/** The game's registries the plugins look names up in. */
public interface Registry<T extends Keyed> extends Iterable<T> {

    /**
     * Only the seven sounds of the Sound stub; Paper's registry holds every vanilla sound.
     */
    Registry<Sound> SOUNDS = new SimpleRegistry<>(Arrays.asList(Sound.values()));
    Registry<Enchantment> ENCHANTMENT = new SimpleRegistry<>(Enchantment.VANILLA);
    Registry<Attribute> ATTRIBUTE = new SimpleRegistry<>(Arrays.asList(Attribute.values()));
    Registry<PotionEffectType> POTION_EFFECT_TYPE = new SimpleRegistry<>(Arrays.asList(PotionEffectType.values()));
    Registry<EntityType> ENTITY_TYPE = new SimpleRegistry<>(Arrays.asList(EntityType.values()));

    T get(NamespacedKey key);
}
