// Stand-in for org.bukkit.command.ConsoleCommandSender (no registry serves Paper).
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import stub.Out;

/** The server console: every permission; its messages are printed as {@code [console] ...}. */
public final class ConsoleCommandSender implements CommandSender {

    @Override
    public boolean hasPermission(String permission) {
        // On Bukkit, a permission that defaults to false gives the console false.
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        Out.lines("[console] ", Out.plain(message));
    }
}
