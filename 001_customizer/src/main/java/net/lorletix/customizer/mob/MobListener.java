package net.lorletix.customizer.mob;

import java.util.List;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.action.ActionContext;
import net.lorletix.customizer.api.event.CustomMobDeathEvent;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The glue of the custom-mob system: the drop and XP policy, the custom
 * actions, and tracking across removal and entity loading.
 */
public final class MobListener implements Listener {

    private final CustomizerCore core;

    public MobListener(CustomizerCore core) {
        this.core = core;
    }

    /**
     * The drop + XP policy. For a mob with a drop table the table is the SOLE
     * author of the drops (the vanilla list is cleared).
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        MobDefinition definition = core.mobs().definitionOf(entity);
        if (definition == null) {
            core.mobs().forget(entity.getUniqueId());
            return;
        }
        Player killer = entity.getKiller();
        int looting = lootingOf(killer);
        List<ItemStack> drops =
                core.mobs().rollDrops(definition, looting, killer != null);
        if (!definition.drops().isEmpty()) {
            event.getDrops().clear();
            event.getDrops().addAll(drops);
        } else if (!drops.isEmpty()) {
            // a definition without a table only ADDS to vanilla
            event.getDrops().addAll(drops);
        }
        if (definition.experience() >= 0) {
            event.setDroppedExp(definition.experience());
        }
        if (!definition.onDeath().isEmpty()) {
            core.actions().run(definition.onDeath(), ActionContext.ofMob(entity, killer));
        }
        core.bumpStat("mob-uccisi", 1L);
        // the public event for other plugins
        Bukkit.getPluginManager().callEvent(
                new CustomMobDeathEvent(
                        definition.id(), entity, killer, drops));
        core.mobs().forget(entity.getUniqueId());
    }

    /** The killer's weapon looting level (0 without a readable enchantment). */
    private int lootingOf(Player killer) {
        if (killer == null) {
            return 0;
        }
        try {
            ItemStack weapon = killer.getInventory().getItemInMainHand();
            if (weapon.getType().isAir()) {
                return 0;
            }
            Enchantment looting =
                    Registry.ENCHANTMENT
                            .get(NamespacedKey.minecraft("looting"));
            return looting == null ? 0 : weapon.getEnchantmentLevel(looting);
        } catch (Throwable unreadable) {
            return 0;
        }
    }

    /** The on-hit / on-damaged runtime actions. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        Entity victim = event.getEntity();
        MobDefinition attacker = core.mobs().definitionOf(damager);
        if (attacker != null && !attacker.onHit().isEmpty()
                && damager instanceof Mob mob) {
            core.actions().run(attacker.onHit(), ActionContext.ofMob(mob, victim));
        }
        MobDefinition hurt = core.mobs().definitionOf(victim);
        if (hurt != null && !hurt.onDamaged().isEmpty()
                && victim instanceof Mob victimMob) {
            core.actions().run(hurt.onDamaged(), ActionContext.ofMob(victimMob, damager));
        }
    }

    /** Any removal of an entity forgets its tracked state. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRemove(EntityRemoveEvent event) {
        core.mobs().forget(event.getEntity().getUniqueId());
    }

    /**
     * Re-tracks every loaded mob that has a definition but no live entry,
     * so its boss bar and timers resume.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        for (Entity entity : event.getEntities()) {
            if (entity instanceof Mob mob
                    && core.mobs().liveOf(mob) == null) {
                MobDefinition definition = core.mobs().definitionOf(mob);
                if (definition != null) {
                    core.mobs().track(mob, definition);
                }
            }
        }
    }
}
