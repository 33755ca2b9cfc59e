/*
 * Runs the behaviour an item binds to a trigger after permission, per-player cooldown and chance
 * checks. Its actions then go to the core action runner, and consumption and durability loss are
 * applied to the given stack. Each run that succeeds bumps the "item-usati" statistic and calls a
 * CustomItemUseEvent.
 */
package net.lorletix.customizer.item;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.action.ActionContext;
import net.lorletix.customizer.api.event.CustomItemUseEvent;
import net.lorletix.customizer.model.Behaviour;
import net.lorletix.customizer.model.Cooldowns;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Esegue i comportamenti degli item e applica i soli effetti "meccanici"
 * sull'item (consumo, durabilità) — gli effetti di gioco sono azioni.
 */
public final class Behaviours {

    private final CustomizerCore core;
    /**
     * One cooldown store per instance. It is exposed by cooldowns(), and forget(UUID) clears one
     * player's entries.
     */
    private final Cooldowns cooldowns = new Cooldowns();

    public Behaviours(CustomizerCore core) { this.core = core; }

    public Cooldowns cooldowns() { return cooldowns; }

    /**
     * Esegue il comportamento per il trigger se l'item lo definisce, rispetta
     * permessi e cooldown. Gestisce consumo e durabilità sull'item reale.
     *
     * @return true se il comportamento si è eseguito; se è bloccato da cooldown
     *         o probabilità, il valore di {@code cancel-event} del comportamento
     */
    public boolean fire(Player player, ItemStack item, ItemDefinition definition,
                        Behaviour.Trigger trigger, ActionContext context) {
        if (definition == null) return false;
        Behaviour behaviour = definition.behaviour(trigger);
        if (behaviour == null || behaviour.empty()) return false;

        // Only the definition-level permission sends a message; a missing behaviour permission
        // returns false silently. Both checks come before any cooldown is consulted.
        if (definition.hasPermission() && !player.hasPermission(definition.permission())) {
            core.messages().send(player, "item.no-permission", "item", definition.id());
            return false;
        }
        if (behaviour.hasPermission() && !player.hasPermission(behaviour.permission())) return false;

        long now = System.currentTimeMillis();
        // Timers are keyed by item id and trigger, e.g. "wand:HIT_ENTITY", so each trigger of the
        // same item has its own cooldown.
        String key = definition.id() + ":" + trigger.name();
        if (behaviour.cooldownMillis() > 0L
                && !cooldowns.claim(player.getUniqueId(), key, behaviour.cooldownMillis(), now)) {
            long left = cooldowns.remaining(player.getUniqueId(), key, now);
            // Locale.ITALY uses a comma decimal, so 2500 ms left shows as "2,5".
            core.messages().send(player, "item.cooldown", "seconds",
                    String.format(Locale.ITALY, "%.1f", left / 1000.0));
            return behaviour.cancelEvent();
        }

        // nextDouble lies in [0,1), so a chance of 0.25 passes only on rolls below 0.25; always()
        // skips the roll.
        if (!behaviour.always() && ThreadLocalRandom.current().nextDouble() >= behaviour.chance()) {
            return behaviour.cancelEvent();
        }

        // Actions run before the stack is consumed or damaged.
        core.actions().run(behaviour.actions(), context);

        if (behaviour.consume()) item.setAmount(Math.max(0, item.getAmount() - 1));
        if (behaviour.durabilityCost() > 0) damage(item, behaviour.durabilityCost());

        core.bumpStat("item-usati", 1L);
        Bukkit.getPluginManager().callEvent(
                new CustomItemUseEvent(definition.id(), player, item, trigger.name()));
        return true;
    }

    /**
     * Stacks with no meta, unbreakable ones, non-Damageable meta and materials without durability
     * are left alone. getItemMeta returns a copy, so the change is set back on the stack. For
     * example, with max 250, damage 245 and cost 10 the damage becomes 255 and the amount becomes
     * 0.
     */
    private void damage(ItemStack item, int amount) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.isUnbreakable()) return;
        if (!(meta instanceof Damageable dmg)) return;
        int max = item.getType().getMaxDurability();
        if (max <= 0) return;
        dmg.setDamage(dmg.getDamage() + amount);
        item.setItemMeta(dmg);
        if (dmg.getDamage() >= max) item.setAmount(0);
    }

    public void forget(UUID player) { cooldowns.forget(player); }
}
