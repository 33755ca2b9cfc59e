// Stand-in for org.bukkit.command.CommandSender (no registry serves Paper).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: a player, the console, an entity. */
public interface CommandSender extends Audience {

    boolean hasPermission(String permission);
}
