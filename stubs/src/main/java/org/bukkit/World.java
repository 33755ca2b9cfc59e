// Stand-in for org.bukkit.World (no registry serves Paper).
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.inventory.ItemStack;

import stub.Out;

/**
 * A world: block states by position (air where nothing was set) and the entities in it.
 * Sounds, particles, lightning and explosions are printed as {@code [world <kind>] ...}.
 */
public final class World {

    private final String name;
    private final Map<String, String> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** Stand-in: the state kept at a position. */
    public BlockData blockDataAt(int x, int y, int z) {
        return new BlockData(blocks.getOrDefault(x + " " + y + " " + z, "minecraft:air"));
    }

    /** Stand-in: keeps a state at a position. */
    public void setBlockDataAt(int x, int y, int z, BlockData data) {
        if (data.getMaterial() != null && data.getMaterial().isAir()) {
            blocks.remove(x + " " + y + " " + z);
        } else {
            blocks.put(x + " " + y + " " + z, data.getAsString());
        }
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> living = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity one) {
                living.add(one);
            }
        }
        return living;
    }

    /** Stand-in: puts an entity in the world (a player joining). */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /** Stand-in: takes an entity out of the world. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** A new entity of the type: Ageable, Mob or LivingEntity as the type says. */
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type.kind()) {
            case 'a' -> new Ageable(type, location, UUID.randomUUID());
            case 'm' -> new Mob(type, location, UUID.randomUUID());
            case 'l' -> new LivingEntity(type, location, UUID.randomUUID());
            default -> throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        };
        addEntity(entity);
        return entity;
    }

    /** The entities within the given distance on each axis. */
    public Collection<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : entities) {
            Location where = entity.getLocation();
            if (Math.abs(where.getX() - at.getX()) <= dx && Math.abs(where.getY() - at.getY()) <= dy
                    && Math.abs(where.getZ() - at.getZ()) <= dz) {
                near.add(entity);
            }
        }
        return near;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(location, item);
        addEntity(dropped);
        return dropped;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Out.line("[world sound] " + sound.getKey().asString() + " " + Out.num(volume) + " " + Out.num(pitch));
    }

    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        Out.line("[world particle] " + particle.name().toLowerCase(Locale.ROOT) + " " + xyz(at) + " " + count);
    }

    /** A bolt: living entities within 3 blocks take 5 damage and burn for 8 seconds. */
    public LightningStrike strikeLightning(Location at) {
        Out.line("[world lightning] " + xyz(at));
        for (Entity entity : getNearbyEntities(at, 3, 3, 3)) {
            if (entity instanceof LivingEntity living) {
                living.setFireTicks(160);
                living.damage(5);
            }
        }
        return new LightningStrike(at);
    }

    public LightningStrike strikeLightningEffect(Location at) {
        Out.line("[world lightning-effect] " + xyz(at));
        return new LightningStrike(at);
    }

    /**
     * An explosion: living entities within twice the power take the vanilla damage for their distance
     * (as if nothing shielded them). Blocks are not broken here.
     */
    public boolean createExplosion(Location at, float power, boolean setFire, boolean breakBlocks, Entity source) {
        Out.line("[world explosion] " + xyz(at) + " " + Out.num(power));
        double reach = power * 2.0;
        for (Entity entity : getNearbyEntities(at, reach, reach, reach)) {
            double impact = 1 - Math.sqrt(entity.getLocation().distanceSquared(at)) / reach;
            if (entity instanceof LivingEntity living && impact > 0) {
                living.damage((impact * impact + impact) / 2 * 7 * reach + 1, source);
            }
        }
        return true;
    }

    /** A position as printed: {@code x y z}. */
    private static String xyz(Location at) {
        return Out.num(at.getX()) + " " + Out.num(at.getY()) + " " + Out.num(at.getZ());
    }
}
