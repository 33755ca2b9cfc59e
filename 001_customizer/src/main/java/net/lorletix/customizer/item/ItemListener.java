/*
 * Routes Bukkit events for stacks that core.items().definitionOf recognises as custom items. It
 * blocks placing items that are not placeable, fires click, entity-click, consume and drop
 * behaviours, and clears per-player state on quit. Each behaviour handler maps its event to a
 * Behaviour.Trigger and builds an ActionContext for core.behaviours().fire. It cancels the event
 * only when fire reports true and that behaviour has cancelEvent set.
 */
package net.lorletix.customizer.item;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.action.ActionContext;
import net.lorletix.customizer.model.Behaviour;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Smista gli eventi degli oggetti personalizzati: piazzamento vietato, comportamenti legati a
 * click, consumo e lancio, e pulizia di chi se ne va.
 */
public final class ItemListener implements Listener {

    /**
     * Gives access to item lookup, behaviour firing, messages and the per-player stores cleared on
     * quit.
     */
    private final CustomizerCore core;

    public ItemListener(CustomizerCore core) {
        this.core = core;
    }

    /**
     * LOW runs before the NORMAL behaviour handler. The player is told on every right click of a
     * block made with such an item.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlaceAttempt(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemDefinition definition = core.items().definitionOf(event.getItem());
        if (definition == null || definition.placeable()) {
            return;
        }
        // Negare l'uso dell'oggetto impedisce che venga piazzato
        event.setUseItemInHand(Event.Result.DENY);
        core.messages().send(event.getPlayer(), "item.not-placeable", "id", definition.id());
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // A second check at the placement stage. Whatever path reached placement, a non-placeable
        // definition cancels it here, without sending a message.
        ItemDefinition definition = core.items().definitionOf(event.getItemInHand());
        if (definition == null) {
            return;
        }
        if (!definition.placeable()) {
            event.setCancelled(true);
            return;
        }
    }

    /**
     * Not marked ignoreCancelled, so this handler also sees interactions already cancelled,
     * including clicks in the air, which the server commonly delivers as cancelled.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onInteract(PlayerInteractEvent event) {
        // A PHYSICAL action such as stepping on a plate carries no hand, so it is filtered out
        // here as well. Items held in the off hand never fire behaviours.
        if (event.getHand() != EquipmentSlot.HAND) {
            return; // due mani, due eventi: ne conta uno solo
        }
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item == null) {
            return;
        }
        ItemDefinition definition = core.items().definitionOf(item);
        if (definition == null) {
            return;
        }
        // Only the four click actions map to a trigger. Anything else leaves this handler without
        // firing.
        Behaviour.Trigger trigger = switch (event.getAction()) {
            case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK -> Behaviour.Trigger.RIGHT_CLICK;
            case LEFT_CLICK_AIR, LEFT_CLICK_BLOCK -> Behaviour.Trigger.LEFT_CLICK;
            default -> null;
        };
        if (trigger == null) {
            return;
        }
        Behaviour behaviour = definition.behaviour(trigger);
        if (behaviour == null || behaviour.empty()) {
            return;
        }
        // A block click carries the clicked block into the context. An air click only has the
        // player and the item.
        ActionContext context = event.getClickedBlock() != null
                ? ActionContext.ofBlock(player, event.getClickedBlock(), item, 1)
                : ActionContext.ofPlayer(player, item);
        boolean fired = core.behaviours().fire(player, item, definition, trigger, context);
        if (fired && behaviour.cancelEvent()) {
            event.setCancelled(true);
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                event.setUseItemInHand(Event.Result.DENY);
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        // The entity event does not carry the item, so the main hand is read directly, matching
        // the HAND-only check above.
        ItemStack item = player.getInventory().getItemInMainHand();
        ItemDefinition definition = core.items().definitionOf(item);
        if (definition == null) {
            return;
        }
        Behaviour behaviour = definition.behaviour(Behaviour.Trigger.CLICK_ENTITY);
        if (behaviour == null || behaviour.empty()) {
            return;
        }
        boolean fired = core.behaviours().fire(player, item, definition,
                Behaviour.Trigger.CLICK_ENTITY,
                ActionContext.ofHit(player, event.getRightClicked(), item, 1));
        if (fired && behaviour.cancelEvent()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        ItemDefinition definition = core.items().definitionOf(item);
        if (definition == null) {
            return;
        }
        // Consumption is never cancelled here: the fire result is ignored, so the item is eaten
        // whether or not a behaviour ran.
        core.behaviours().fire(event.getPlayer(), item, definition, Behaviour.Trigger.CONSUME,
                ActionContext.ofPlayer(event.getPlayer(), item));
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        // The stack is read from the dropped item entity, which at this point holds what left the
        // inventory.
        ItemStack item = event.getItemDrop().getItemStack();
        ItemDefinition definition = core.items().definitionOf(item);
        if (definition == null) {
            return;
        }
        Behaviour behaviour = definition.behaviour(Behaviour.Trigger.DROP);
        if (behaviour == null || behaviour.empty()) {
            return;
        }
        boolean fired = core.behaviours().fire(event.getPlayer(), item, definition,
                Behaviour.Trigger.DROP,
                ActionContext.ofPlayer(event.getPlayer(), item));
        if (fired && behaviour.cancelEvent()) {
            event.setCancelled(true);
        }
    }

    /**
     * MONITOR runs after all other handlers, so per-player state is removed only after they have
     * seen the quit. Behaviour state, message state and pending confirmations are all keyed by the
     * player's UUID.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        core.behaviours().forget(event.getPlayer().getUniqueId());
        core.messages().forget(event.getPlayer().getUniqueId());
        core.confirmations().clear(event.getPlayer().getUniqueId());
    }
}
