package net.lorletix.customizer.models.core.command;

import io.papermc.paper.command.brigadier.Commands;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Raccoglie i comandi e li consegna al registratore di Paper.
 *
 * <p>Se due comandi chiedono lo stesso nome o un alias già preso, il secondo
 * finisce nel registro conflitti e non viene caricato: il plugin continua.</p>
 */
public final class CommandRegistry {

    /** Comandi ammessi, per nome normalizzato (solo i nomi, non gli alias). */
    private final Map<String, ShadowCommand> pending = new LinkedHashMap<>();

    /** Chi ha già preso ogni etichetta, per accorgersi dei doppioni prima di passare al server. */
    private final Map<String, String> claimed = new LinkedHashMap<>();

    private final List<String> conflicts = new ArrayList<>();

    /** Etichette che il server ha davvero concesso a ciascun comando, dopo {@link #flush}. */
    private final Map<String, Set<String>> granted = new LinkedHashMap<>();

    /** Etichette <i>chieste</i> ma <i>non</i> concesse dal server. */
    private final Map<String, Set<String>> lost = new LinkedHashMap<>();

    private int registered;

    public void add(ShadowCommand command) {
        if (command == null) {
            return;
        }
        // Names and aliases are compared lower-cased, so /Home and /home clash.
        String key = command.name().toLowerCase(Locale.ROOT);
        String owner = claimed.get(key);
        // The first command added keeps the label, so the order of add calls decides who wins.
        if (owner != null) {
            conflicts.add("/" + key + " e' gia' registrato da /" + owner + ": il secondo e' stato scartato.");
            return;
        }
        // Restano solo gli alias non ancora presi.
        Set<String> usable = new LinkedHashSet<>();
        for (String alias : command.aliases()) {
            String lower = alias.toLowerCase(Locale.ROOT);
            if (claimed.containsKey(lower)) {
                conflicts.add("l'alias /" + lower + " di /" + key + " e' gia' preso da /"
                        + claimed.get(lower) + ": alias scartato.");
                continue;
            }
            usable.add(lower);
        }
        // The command keeps only its free aliases, and flush and labelOf see just those.
        command.retainAliases(usable);
        // The name claims itself, so a later alias equal to this name is reported as taken by this
        // command.
        claimed.put(key, key);
        for (String alias : usable) {
            claimed.put(alias, key);
        }
        pending.put(key, command);
    }

    /** Conflitti nati da comandi aggiunti con nomi uguali o rifiutati dal server. */
    public List<String> conflicts() {
        return conflicts;
    }

    /**
     * Consegna i comandi raccolti al registratore di Paper e annota, per
     * ciascuno, quali etichette sono state concesse e quali no.
     */
    public void flush(Commands registrar) {
        // The count starts again, and granted and lost are overwritten per command, so flush can
        // run more than once.
        registered = 0;
        for (ShadowCommand command : pending.values()) {
            Set<String> asked = new LinkedHashSet<>();
            asked.add(command.name().toLowerCase(Locale.ROOT));
            asked.addAll(command.aliases());

            // NON si dà per scontato: si registra l'etichetta REALE che il
            // server ha concesso.
            Set<String> got = new LinkedHashSet<>();
            try {
                Set<String> answer = registrar.register(
                        command.name(),
                        command.descriptionText(),
                        command.aliases(),
                        command);
                // This counts even when the server grants no label. Only an exception leaves it
                // uncounted.
                registered++;

                if (answer != null) {
                    for (String label : answer) {
                        if (label == null) continue;
                        // L'etichetta può tornare col prefisso "namespace:":
                        // lo si toglie e si tiene solo se era stata CHIESTA.
                        String clean = label.toLowerCase(Locale.ROOT);
                        int colon = clean.indexOf(':');
                        if (colon >= 0) {
                            // The text after the first colon is kept: "plugin:home" becomes
                            // "home".
                            clean = clean.substring(colon + 1);
                        }
                        // Labels the server returns that were not asked for are ignored.
                        if (asked.contains(clean)) got.add(clean);
                    }
                }
            } catch (Exception refused) {
                conflicts.add("/" + command.name()
                        + " e' stato rifiutato dal server: " + refused.getClass().getSimpleName());
            }

            // The key is command.name() as written, not lower-cased. grantedOf and lost need that
            // same spelling, while get and labelOf lower-case the name.
            granted.put(command.name(), got);

            // Etichette chieste che NON sono finite su quel comando.
            Set<String> missing = new LinkedHashSet<>(asked);
            missing.removeAll(got);
            lost.put(command.name(), missing);
        }
    }

    /**
     * L'etichetta con cui un comando è davvero arrivato nel dispatcher.
     *
     * <p>Se non risulta nulla di concesso si restituisce il nome del comando.</p>
     */
    public String labelOf(String commandName) {
        ShadowCommand command = pending.get(commandName.toLowerCase(Locale.ROOT));
        if (command == null) {
            // An unknown command gives back the input unchanged.
            return commandName;
        }
        Set<String> got = granted.get(command.name());
        if (got == null || got.isEmpty()) {
            return command.name();
        }
        // Prima un alias concesso, poi il nome, poi qualunque etichetta concessa.
        for (String alias : command.aliases()) {
            if (got.contains(alias)) return alias;
        }
        String name = command.name().toLowerCase(Locale.ROOT);
        // got is not empty here, so next() always has an element.
        return got.contains(name) ? name : got.iterator().next();
    }

    /** Etichette chieste e non concesse, per comando. */
    public Map<String, Set<String>> lost() {
        return lost;
    }

    /** Etichette realmente presenti per quel comando. */
    public Set<String> grantedOf(String commandName) {
        return granted.getOrDefault(commandName, Set.of());
    }

    public int registeredCount() {
        return registered;
    }

    public int pendingCount() {
        return pending.size();
    }

    public ShadowCommand get(String name) {
        return pending.get(name.toLowerCase(Locale.ROOT));
    }

    public Map<String, ShadowCommand> all() {
        return pending;
    }
}
