// Stand-in for io.papermc.paper.command.brigadier.Commands (no registry serves Paper).
package io.papermc.paper.command.brigadier;

import io.papermc.paper.plugin.lifecycle.event.registrar.Registrar;

import java.util.Collection;
import java.util.Set;

/** The registrar handed out by the COMMANDS lifecycle event. */
public interface Commands extends Registrar {

    /**
     * Registers the command under its label, its aliases and their {@code plugin:} forms.
     * Returns the labels granted: an alias another command holds already is left out.
     */
    Set<String> register(String label, String description, Collection<String> aliases, BasicCommand basicCommand);
}
