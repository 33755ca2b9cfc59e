// Stand-in for org.bukkit.entity.Entity (no registry serves Paper).
package org.bukkit.entity;

import java.util.Locale;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

import stub.Out;
import stub.Server;

/** An entity in the world; {@link #getEntityId()} is the number the host names it by. */
public class Entity implements CommandSender {

    private final int id = Server.get().nextEntityId();
    private final UUID uuid;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Component customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean silent;
    private boolean invulnerable;
    private boolean gravity = true;
    private boolean persistent;
    private int fireTicks;
    private boolean removed;

    public Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    /** The custom name if there is one, else the type's name. */
    public String getName() {
        if (customName != null) {
            return Out.plain(customName);
        }
        String name = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public Vector getVelocity() {
        // Returns the stored vector itself, so a caller that changes it changes the entity's
        // velocity; Bukkit hands out a new vector on each call.
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public EntityScheduler getScheduler() {
        return Server.get().clock().entity(this);
    }

    public void customName(Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /**
     * This setter, like those for name visibility, silence, gravity and persistence, only stores
     * its flag, which no code here reads back; on a server these change the entity in the world.
     */
    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        // The ticks stay as set; in Bukkit they count down each tick while the entity burns.
        this.fireTicks = ticks;
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !removed;
    }

    /** Takes the entity out of the world: the remove event fires (its scheduled tasks retire at the next tick). */
    public void remove() {
        remove(EntityRemoveEvent.Cause.PLUGIN);
    }

    /** Stand-in: removal for a given cause (death, a player leaving). */
    public void remove(EntityRemoveEvent.Cause cause) {
        if (removed) {
            return;
        }
        removed = true;
        getWorld().removeEntity(this);
        Bukkit.getPluginManager().callEvent(new EntityRemoveEvent(this, cause));
    }

    @Override
    public String toString() {
        return "#" + id + " " + getType().name().toLowerCase(Locale.ROOT) + " " + getName();
    }
}
