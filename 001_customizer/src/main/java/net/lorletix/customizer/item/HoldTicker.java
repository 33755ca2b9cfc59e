package net.lorletix.customizer.item;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.action.ActionContext;
import net.lorletix.customizer.core.config.ConfigFile;
import net.lorletix.customizer.model.Behaviour;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Trigger HOLD: un tick periodico fa eseguire i comportamenti non vuoti
 * degli item che il giocatore tiene in mano (slot principale).
 *
 * <p>Periodo configurabile {@code items.hold-period-ticks} (default 10,
 * da 1 a 200). Ogni giocatore viene servito sul suo entity scheduler.
 * Si avvia solo se qualche definizione usa il trigger HOLD.
 */
public final class HoldTicker {

    private final CustomizerCore core;
    private ScheduledTask task;
    private long periodTicks = 10L;

    public HoldTicker(CustomizerCore core) { this.core = core; }

    /** Avvia il tick solo se gli item usano il trigger HOLD. */
    public void start() {
        stop();
        if (!core.items().uses(Behaviour.Trigger.HOLD)) return;
        ConfigFile main = core.configs().main();
        periodTicks = main == null ? 10L : main.getInt("items.hold-period-ticks", 10, 1, 200);
        task = core.scheduler().repeating(periodTicks, this::tick);
    }

    public void stop() {
        if (task == null) return;
        try {
            task.cancel();
        } catch (Exception ignored) {
        }
        task = null;
    }

    public boolean running() { return task != null; }

    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            core.scheduler().entity(player, () -> tickPlayer(player));
        }
    }

    /** Esegue sul thread della regione del giocatore. */
    private void tickPlayer(Player player) {
        try {
            if (!player.isOnline()) return;
            ItemStack item = player.getInventory().getItemInMainHand();
            if (item.getType().isAir()) return;
            ItemDefinition def = core.items().definitionOf(item);
            if (def == null) return;
            Behaviour behaviour = def.behaviour(Behaviour.Trigger.HOLD);
            if (behaviour == null || behaviour.empty()) return;
            long every = behaviour.holdIntervalTicks() * 50L;
            if (every > periodTicks * 50L) {
                // Intervallo più lungo del tick: si salta finché non è trascorso.
                if (!core.behaviours().cooldowns().claim(player.getUniqueId(),
                        "hold:" + def.id(), every, System.currentTimeMillis())) return;
            }
            core.behaviours().fire(player, item, def, Behaviour.Trigger.HOLD,
                    ActionContext.ofPlayer(player, item));
        } catch (Throwable t) {
            core.errors().report(t instanceof Exception ex ? ex : new RuntimeException(t), "in-mano");
        }
    }
}
