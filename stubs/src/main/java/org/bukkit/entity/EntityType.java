// Stand-in for org.bukkit.entity.EntityType (no registry serves Paper).
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * An entity type; the ones the examples and tests use. Kind of object it spawns:
 * {@code 'a'} Ageable mob, {@code 'm'} other mob, {@code 'l'} living non-mob, {@code 'i'} dropped item,
 * {@code 'x'} lightning, {@code 'h'} player.
 */
public enum EntityType implements Keyed {
    ZOMBIE('a'), WITHER_SKELETON('m'), SPIDER('m'), ARMOR_STAND('l'), ITEM('i'), LIGHTNING_BOLT('x'), PLAYER('h');

    private final char kind;

    EntityType(char kind) {
        this.kind = kind;
    }

    /** What {@link org.bukkit.World#spawnEntity} builds for this type (stand-in). */
    public char kind() {
        return kind;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
