// Stand-in for org.bukkit.entity.LivingEntity (no registry serves Paper).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import stub.Server;

/** A living entity: health, attributes, effects, equipment; at no health it dies. */
public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private double health;
    private Player killer;
    private boolean removeWhenFarAway = true;
    private long immuneUntil;
    private double lastDamage;

    public LivingEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
        for (Attribute attribute : Attribute.values()) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
        if (health <= 0) {
            die();
        }
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    /**
     * Takes the damage unless invulnerable. From an entity it fires the damage event. As in vanilla,
     * for 10 ticks after a hit only damage above that hit's counts, and only the excess; the immunity
     * starts before the event, so damage dealt back from inside it cannot bounce for ever.
     */
    public void damage(double amount, Entity source) {
        long tick = Server.get().clock().currentTick();
        boolean immune = tick < immuneUntil;
        if (isInvulnerable() || isDead() || immune && amount <= lastDamage) {
            return;
        }
        long wasUntil = immuneUntil;
        double wasLast = lastDamage;
        immuneUntil = immune ? immuneUntil : tick + 10;
        lastDamage = amount;
        if (source != null) {
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this,
                    EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                immuneUntil = wasUntil;
                lastDamage = wasLast;
                return;
            }
        }
        if (source instanceof Player player) {
            killer = player;
        }
        setHealth(Math.max(0, health - (immune ? amount - wasLast : amount)));
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /**
     * Stand-in: the death. The death event gets the equipment that passes its drop chance; what the
     * listeners leave in it (unless they cancel the death) falls to the ground, the experience goes to the killer, then {@link #afterDeath()}.
     */
    private void die() {
        List<ItemStack> drops = new ArrayList<>(equipment.rollDrops());
        EntityDeathEvent event = new EntityDeathEvent(this, drops, 0);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        for (ItemStack drop : event.getDrops()) {
            getWorld().dropItemNaturally(getLocation(), drop);
        }
        if (killer != null && event.getDroppedExp() > 0) {
            killer.giveExp(event.getDroppedExp());
        }
        afterDeath();
    }

    /** A dead entity leaves the world (a player respawns instead). */
    protected void afterDeath() {
        remove(EntityRemoveEvent.Cause.DEATH);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }
}
