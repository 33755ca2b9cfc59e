// Stand-in for io.papermc.paper.command.brigadier.CommandSourceStack (no registry serves Paper).
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

/** Who runs a command. */
public interface CommandSourceStack {

    CommandSender getSender();
}
