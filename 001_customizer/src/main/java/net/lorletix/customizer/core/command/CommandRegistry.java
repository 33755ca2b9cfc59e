package net.lorletix.customizer.core.command;

import io.papermc.paper.command.brigadier.Commands;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Raccoglie i comandi e li registra tutti insieme. Intanto controlla le
 * collisioni di nomi e alias e le annota tra i conflitti.
 */
public final class CommandRegistry {

    /**
     * Insertion order is kept, so flush registers commands in the order they were added.
     */
    private final Map<String, ShadowCommand> pending = new LinkedHashMap<>();
    /** alias/nome -> chi lo ha per primo */
    private final Map<String, String> claimed = new LinkedHashMap<>();
    private final List<String> conflicts = new ArrayList<>();
    /** comando -> label veri che il server ha dato */
    private final Map<String, Set<String>> granted = new LinkedHashMap<>();
    /** comando -> label chiesti ma non concessi dal server */
    private final Map<String, Set<String>> lost = new LinkedHashMap<>();
    private int registered;

    public void add(ShadowCommand command) {
        if (command == null) return;
        String primary = command.name().toLowerCase(Locale.ROOT);
        // First come wins. A second command with the same name is dropped whole, aliases included.
        if (claimed.containsKey(primary)) {
            conflicts.add("/" + primary + " e' gia' registrato da /" + claimed.get(primary)
                    + ": il secondo e' stato scartato.");
            return;
        }
        // Un alias gia' preso si scarta da solo: il comando resta.
        Set<String> kept = new LinkedHashSet<>();
        for (String raw : command.aliases()) {
            String alias = raw.toLowerCase(Locale.ROOT);
            if (claimed.containsKey(alias)) {
                conflicts.add("l'alias /" + alias + " di /" + primary + " e' gia' preso da /"
                        + claimed.get(alias) + ": alias scartato.");
                continue;
            }
            kept.add(alias);
        }
        // The command keeps only the aliases that survived, so flush never asks for a label owned
        // by another command.
        command.retainAliases(kept);

        // Claims are written only after every check, so a rejected command claims nothing.
        claimed.put(primary, primary);
        for (String alias : kept) claimed.put(alias, primary);
        pending.put(primary, command);
    }

    public List<String> conflicts() {
        // This is the live internal list, not a copy.
        return conflicts;
    }

    /** Registra tutto sul registrar fornito da Paper. */
    public void flush(Commands registrar) {
        // Only the latest flush is counted. Commands whose registration threw are never counted.
        registered = 0;
        for (ShadowCommand command : pending.values()) {
            // Nome e alias chiesti, per sapere poi quali il server non ha concesso.
            Set<String> asked = new LinkedHashSet<>();
            asked.add(command.name().toLowerCase(Locale.ROOT));
            asked.addAll(command.aliases());

            Set<String> got = new LinkedHashSet<>();
            try {
                Set<String> answer = registrar.register(
                        command.name(), command.descriptionText(),
                        command.aliases(), command);
                registered++;
                if (answer != null) {
                    for (String label : answer) {
                        if (label == null) continue;
                        String clean = label.toLowerCase(Locale.ROOT);
                        int colon = clean.indexOf(':');
                        // The namespace is stripped, so "plugin:foo" becomes "foo".
                        if (colon >= 0) clean = clean.substring(colon + 1);
                        // Senza namespace, e solo le etichette chieste.
                        if (asked.contains(clean)) got.add(clean);
                    }
                }
            } catch (Exception e) {
                conflicts.add("/" + command.name() + " e' stato rifiutato dal server: "
                        + e.getClass().getSimpleName());
            }
            // The key is the name exactly as the command gives it, and grantedOf is looked up with
            // that same case.
            granted.put(command.name(), got);
            Set<String> missing = new LinkedHashSet<>(asked);
            missing.removeAll(got);
            lost.put(command.name(), missing);
        }
    }

    /**
     * Etichetta che funziona davvero per il comando: il primo alias concesso,
     * poi il nome, poi una qualunque etichetta concessa. Se non ne e' stata
     * concessa nessuna, il nome.
     */
    public String labelOf(String commandName) {
        // An unknown name comes back unchanged.
        ShadowCommand cmd = pending.get(commandName.toLowerCase(Locale.ROOT));
        if (cmd == null) return commandName;
        Set<String> got = granted.get(cmd.name());
        if (got == null || got.isEmpty()) return cmd.name();
        // A granted alias beats the name, in the command's alias order.
        for (String alias : cmd.aliases()) if (got.contains(alias)) return alias;
        String name = cmd.name().toLowerCase(Locale.ROOT);
        if (got.contains(name)) return name;
        return got.iterator().next();
    }

    /** Etichette chieste ma non concesse, per comando. */
    public Map<String, Set<String>> lost() {
        return lost;
    }

    public Set<String> grantedOf(String commandName) {
        // An unknown command gives an empty immutable set.
        return granted.getOrDefault(commandName, Set.of());
    }

    public int registeredCount() { return registered; }
    public int pendingCount() { return pending.size(); }

    public ShadowCommand get(String name) {
        return pending.get(name.toLowerCase(Locale.ROOT));
    }

    public Map<String, ShadowCommand> all() {
        return pending;
    }
}
