// Stand-in for org.bukkit.event.block.Action (no registry serves Paper).
package org.bukkit.event.block;

/** What a player did in a {@code PlayerInteractEvent}. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR
}
