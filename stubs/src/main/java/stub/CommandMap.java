// Stand-in for the Paper server's command dispatcher (no registry serves Paper).
package stub;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLogger;

/**
 * The commands by label. A plugin registers through its COMMANDS lifecycle event: the label and
 * {@code plugin:label} always go to it, an alias only while no other command holds it.
 */
public final class CommandMap implements Commands {

    private final Map<String, BasicCommand> commands = new HashMap<>();
    /** The plugin whose COMMANDS handlers are running. */
    private Plugin owner;

    /** Stand-in for the server firing COMMANDS for one plugin (after every plugin is enabled). */
    public void fireCommands(Plugin plugin) {
        owner = plugin;
        try {
            ReloadableRegistrarEvent<Commands> event = () -> this;
            plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, event);
        } finally {
            owner = null;
        }
    }

    @Override
    public Set<String> register(String label, String description, Collection<String> aliases, BasicCommand basicCommand) {
        String namespace = owner.getName().toLowerCase(Locale.ROOT) + ":";
        Set<String> granted = new LinkedHashSet<>();
        claim(namespace + label, basicCommand, true, granted);
        claim(label, basicCommand, true, granted);
        for (String alias : aliases) {
            claim(alias, basicCommand, false, granted);
            claim(namespace + alias, basicCommand, false, granted);
        }
        return granted;
    }

    /**
     * Runs a command line (with or without the leading slash) as {@code sender}. A label that is
     * unknown, or whose command the sender may not use, is answered as unknown; false then.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String text = line.strip();
        String[] words = (text.startsWith("/") ? text.substring(1) : text).split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        BasicCommand command = commands.get(label);
        if (command == null || !command.canUse(sender)) {
            sender.sendMessage(Component.text("Comando sconosciuto: /" + label));
            return false;
        }
        try {
            command.execute(() -> sender, Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable failure) {
            sender.sendMessage(Component.text("Si e' verificato un errore imprevisto eseguendo il comando."));
            PluginLogger.of("Server").log(Level.SEVERE, "Command exception: /" + text, failure);
        }
        return true;
    }

    private void claim(String label, BasicCommand command, boolean override, Set<String> granted) {
        if (override || !commands.containsKey(label)) {
            commands.put(label, command);
            granted.add(label);
        }
    }
}
