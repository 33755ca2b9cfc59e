// Stand-in for org.bukkit.entity.EntityType (no registry serves Paper).
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * An entity type; the ones the examples use and a few common mobs. Kind of object it spawns:
 * {@code 'a'} Ageable mob, {@code 'm'} other mob, {@code 'l'} living non-mob, {@code 'i'} dropped item,
 * {@code 'p'} projectile, {@code 'x'} lightning, {@code 'h'} player.
 */
public enum EntityType implements Keyed {
    ZOMBIE('a'), HUSK('a'), DROWNED('a'), ZOMBIE_VILLAGER('a'), PIGLIN('a'), COW('a'), PIG('a'), SHEEP('a'),
    CHICKEN('a'), WOLF('a'), VILLAGER('a'),
    SKELETON('m'), WITHER_SKELETON('m'), STRAY('m'), CREEPER('m'), SPIDER('m'), CAVE_SPIDER('m'), BLAZE('m'),
    ENDERMAN('m'), WITCH('m'), VINDICATOR('m'), EVOKER('m'), PILLAGER('m'), RAVAGER('m'), IRON_GOLEM('m'),
    SLIME('m'), PHANTOM('m'), GHAST('m'), WITHER('m'), WARDEN('m'),
    ARMOR_STAND('l'), ITEM('i'), ARROW('p'), SNOWBALL('p'), FIREBALL('p'), LIGHTNING_BOLT('x'), PLAYER('h');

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
