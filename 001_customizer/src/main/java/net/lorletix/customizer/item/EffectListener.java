/*
 * Turns hits, kills and block breaks into custom item behaviours and custom enchant effects. Each
 * handler picks the player and stack involved. runItem hands items whose definition reacts to the
 * trigger to the core's Behaviours.fire. runEnchants reads enchants from the stack and runs their
 * actions with the enchant level in the context. The result of fire is not read here, so these
 * handlers never cancel their events.
 */
package net.lorletix.customizer.item;

import java.util.List;
import java.util.Map;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.action.ActionContext;
import net.lorletix.customizer.enchant.EnchantDefinition;
import net.lorletix.customizer.model.ActionSpec;
import net.lorletix.customizer.model.Behaviour;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Applica gli effetti degli item e degli enchant personalizzati quando si
 * colpisce, si subisce un colpo, si uccide o si rompe un blocco.
 */
public final class EffectListener implements Listener {

    private final CustomizerCore core;

    public EffectListener(CustomizerCore core) { this.core = core; }

    /* ----------------------------- combattimento ----------------------------- */

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // With ignoreCancelled the handler skips hits an earlier listener already cancelled. This
        // is null when the damager is neither a player nor a projectile shot by one; then only the
        // victim side runs. Item behaviours get level 1 in their context, while enchant effects
        // get their own level.
        Player attacker = attackerOf(event.getDamager());
        Entity victim = event.getEntity();

        // chi colpisce: item in mano + enchant sull'arma
        if (attacker != null) {
            ItemStack weapon = attacker.getInventory().getItemInMainHand();
            runItem(attacker, weapon, Behaviour.Trigger.HIT_ENTITY,
                    ActionContext.ofHit(attacker, victim, weapon, 1));
            runEnchants(attacker, weapon, Behaviour.Trigger.HIT_ENTITY, victim);
        }

        // chi viene colpito: item in mano + armatura + enchant
        if (victim instanceof Player defender) {
            ItemStack held = defender.getInventory().getItemInMainHand();
            runItem(defender, held, Behaviour.Trigger.TAKE_DAMAGE,
                    ActionContext.ofHit(defender, event.getDamager(), held, 1));

            // i pezzi modificati (consumo, durabilità) vanno riscritti
            // sull'armatura reale del giocatore
            ItemStack[] armour = defender.getInventory().getArmorContents();
            // Set when at least one piece differs after firing, so setArmorContents is called only
            // when needed.
            boolean changed = false;
            for (int i = 0; i < armour.length; i++) {
                ItemStack piece = armour[i];
                if (piece != null && !piece.getType().isAir()) {
                    // The clone taken before firing is compared afterwards to detect whether
                    // consumption or durability altered the piece.
                    ItemStack before = piece.clone();
                    runItem(defender, piece, Behaviour.Trigger.TAKE_DAMAGE,
                            ActionContext.ofHit(defender, event.getDamager(), piece, 1));
                    runEnchants(defender, piece, Behaviour.Trigger.TAKE_DAMAGE, event.getDamager());
                    if (!before.equals(piece)) {
                        // A piece whose amount fell to 0, by being consumed or broken, is stored
                        // as null to empty the slot.
                        armour[i] = piece.getAmount() <= 0 ? null : piece;
                        changed = true;
                    }
                }
            }
            if (changed) defender.getInventory().setArmorContents(armour);
            // The held item's enchants run after every armour piece. On the attacker side they run
            // right after the item behaviour.
            runEnchants(defender, held, Behaviour.Trigger.TAKE_DAMAGE, event.getDamager());
        }
    }

    /**
     * A projectile counts only when its shooter is a player; shots from mobs or dispensers give
     * null.
     */
    private static Player attackerOf(Entity damager) {
        if (damager instanceof Player p) return p;
        if (damager instanceof Projectile proj && proj.getShooter() instanceof Player p) return p;
        return null;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onKill(EntityDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // getKiller is null for deaths not credited to a player, so those deaths trigger nothing.
        Player killer = dead.getKiller();
        if (killer == null) return;
        ItemStack weapon = killer.getInventory().getItemInMainHand();
        runItem(killer, weapon, Behaviour.Trigger.KILL_ENTITY,
                ActionContext.ofHit(killer, dead, weapon, 1));
        runEnchants(killer, weapon, Behaviour.Trigger.KILL_ENTITY, dead);
    }

    /* ----------------------------- blocchi ----------------------------- */

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // HIGHEST priority runs after lower-priority listeners, so with ignoreCancelled any break
        // they cancelled is skipped.
        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();
        if (tool.getType().isAir()) return;

        runItem(player, tool, Behaviour.Trigger.BREAK_BLOCK,
                ActionContext.ofBlock(player, event.getBlock(), tool, 1));
        // Enchants are looped here instead of through runEnchants because the context needs the
        // broken block, not an entity target.
        Map<EnchantDefinition, Integer> enchants = core.enchants().on(tool);
        for (Map.Entry<EnchantDefinition, Integer> entry : enchants.entrySet()) {
            var def = entry.getKey();
            List<ActionSpec> acts = def.effect(Behaviour.Trigger.BREAK_BLOCK);
            if (acts.isEmpty()) continue;
            core.actions().run(acts,
                    ActionContext.ofBlock(player, event.getBlock(), tool, entry.getValue()));
        }
    }

    /* ----------------------------- helper ----------------------------- */

    private void runItem(Player player, ItemStack stack, Behaviour.Trigger trigger, ActionContext ctx) {
        // Empty hands and plain items stop here. reactsTo also filters triggers bound to an empty
        // behaviour before fire is reached.
        if (stack == null || stack.getType().isAir()) return;
        ItemDefinition def = core.items().definitionOf(stack);
        if (def == null || !def.reactsTo(trigger)) return;
        core.behaviours().fire(player, stack, def, trigger, ctx);
    }

    private void runEnchants(Player player, ItemStack stack, Behaviour.Trigger trigger, Entity target) {
        if (stack == null || stack.getType().isAir()) return;
        // Each map value is the enchant level and is passed into that enchant's action context.
        Map<EnchantDefinition, Integer> found = core.enchants().on(stack);
        if (found.isEmpty()) return;
        for (Map.Entry<EnchantDefinition, Integer> entry : found.entrySet()) {
            var def = entry.getKey();
            if (def == null) continue;
            List<ActionSpec> acts = def.effect(trigger);
            if (acts.isEmpty()) continue;
            core.actions().run(acts, ActionContext.ofHit(player, target, stack, entry.getValue()));
        }
    }
}
