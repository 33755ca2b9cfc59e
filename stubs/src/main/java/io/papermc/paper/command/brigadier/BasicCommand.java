// Stand-in for io.papermc.paper.command.brigadier.BasicCommand (no registry serves Paper).
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;

/** A command taking its arguments as words. */
@FunctionalInterface
public interface BasicCommand {

    void execute(CommandSourceStack commandSourceStack, String[] args);

    default Collection<String> suggest(CommandSourceStack commandSourceStack, String[] args) {
        return List.of();
    }

    /** Whether the sender sees the command at all; otherwise it is unknown to them. */
    default boolean canUse(CommandSender sender) {
        String permission = permission();
        return permission == null || sender.hasPermission(permission);
    }

    default String permission() {
        return null;
    }
}
