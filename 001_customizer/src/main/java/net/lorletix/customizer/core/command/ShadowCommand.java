/*
 * Base for the core's Paper commands, which subclasses configure through the chained setters in
 * their constructor. Paper then calls execute and suggest. execute checks the player-only flag,
 * then the permission, then calls run. A CommandFailure becomes a translated message, and any
 * other exception is reported and answered with an error id. suggest asks complete for candidates
 * and keeps those whose prefix matches the typed text, ignoring case.
 */
package net.lorletix.customizer.core.command;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.lorletix.customizer.CustomizerCore;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Base di ogni comando del core: permessi, solo-giocatore, alias e gestione
 * degli errori in un posto solo.
 *
 * Se il comando fallisce, l'utente lo sa: il fallimento porta la chiave
 * traducibile e la pipeline la mostra.
 */
public abstract class ShadowCommand implements BasicCommand {

    protected final CustomizerCore core;
    private final String name;
    private final List<String> aliases = new ArrayList<>();
    private String permission;
    private String description = "";
    private boolean playerOnly;

    protected ShadowCommand(CustomizerCore core, String name) {
        this.core = core;
        this.name = name;
    }

    protected ShadowCommand aliases(String... names) {
        // Null or blank names are skipped; the rest are lowercased with Locale.ROOT so the result
        // does not depend on the server locale.
        for (String a : names) if (a != null && !a.isBlank()) aliases.add(a.toLowerCase(Locale.ROOT));
        return this;
    }

    protected ShadowCommand permission(String node) {
        this.permission = node;
        return this;
    }

    protected ShadowCommand description(String text) {
        this.description = text == null ? "" : text;
        return this;
    }

    protected ShadowCommand playerOnly() {
        this.playerOnly = true;
        return this;
    }

    public String name() {
        return name;
    }

    /**
     * Returns the internal list itself, so retainAliases and callers see and change the same
     * entries.
     */
    public List<String> aliases() {
        return aliases;
    }

    /** Tiene solo gli alias ammessi. */
    public void retainAliases(Set<String> allowed) {
        // Stored aliases are lowercase, so entries in allowed only match if they are lowercase
        // too.
        Set<String> keep = new LinkedHashSet<>(allowed);
        aliases.removeIf(alias -> !keep.contains(alias));
    }

    public String descriptionText() {
        return description;
    }

    public String permission() {
        return permission;
    }

    /** Il sender ha il permesso del comando (o il comando non ne chiede)? */
    public boolean canUse(CommandSender sender) {
        // Mirrors the permission check in execute but ignores playerOnly; a null permission means
        // anyone may use the command.
        return permission == null || sender.hasPermission(permission);
    }

    /**
     * Il comando vero. Una CommandFailure diventa un messaggio, ogni altra
     * eccezione viene segnalata.
     */
    protected abstract void run(CommandCtx ctx);

    /**
     * Completamento. {@code index} e' l'argomento che si sta scrivendo, 0 =
     * primo argomento.
     */
    protected List<String> complete(CommandCtx ctx, int index, String partial) {
        return List.of();
    }

    // ---- Pipeline ----

    public final void execute(CommandSourceStack source, String[] args) {
        CommandSender sender = source.getSender();
        // The player-only check runs first, so a console sender gets the player-only message even
        // when it also lacks the permission.
        if (playerOnly && !(sender instanceof Player)) {
            core.messages().send(sender, "command.player-only");
            return;
        }
        if (permission != null && !sender.hasPermission(permission)) {
            core.messages().send(sender, "command.no-permission", "perm", permission);
            return;
        }
        CommandCtx ctx = new CommandCtx(core, source, args);
        try {
            run(ctx);
        } catch (CommandFailure f) {
            // A failure with a null key ends the command silently.
            if (f.messageKey() != null) core.messages().send(sender, f.messageKey(), f.placeholders());
        } catch (Exception e) {
            // The report returns an id that is shown to the sender, so the message can be matched
            // to the logged error.
            String id = core.errors().report(e, "comando:" + name);
            core.messages().send(sender, "command.internal-error", "id", id);
        }
    }

    public final Collection<String> suggest(CommandSourceStack source, String[] args) {
        if (permission != null && !source.getSender().hasPermission(permission)) return List.of();
        // With args ["give","Ste"], index is 1 and partial is "Ste". With no args, index is 0 and
        // partial is "", which matches every candidate.
        int index = Math.max(0, args.length - 1);
        String partial = args.length == 0 ? "" : args[args.length - 1];
        try {
            List<String> out = complete(new CommandCtx(core, source, args), index, partial);
            // An empty result is returned unchanged, which skips the filtering list.
            if (out.isEmpty()) return out;
            String low = partial.toLowerCase(Locale.ROOT);
            List<String> filtered = new ArrayList<>(out.size());
            for (String s : out) {
                // Null candidates are dropped. "stefano" survives partial "Ste", because both
                // sides are lowercased before the prefix test.
                if (s != null && s.toLowerCase(Locale.ROOT).startsWith(low)) filtered.add(s);
            }
            return filtered;
        } catch (Exception e) {
            // Completamento rotto: nessun suggerimento.
            return List.of();
        }
    }

    /** Fallimento atteso: chiave traducibile + segnaposto, mostrato all'utente. */
    public static final class CommandFailure extends RuntimeException {
        private final String messageKey;
        private final Object[] placeholders;

        public CommandFailure(String messageKey, Object... placeholders) {
            // Suppression and the writable stack trace are disabled, so an expected failure skips
            // capturing a stack trace.
            super(messageKey, null, false, false);
            this.messageKey = messageKey;
            // The varargs array is kept as given and passed to messages().send by execute.
            this.placeholders = placeholders;
        }

        public String messageKey() {
            return messageKey;
        }

        public Object[] placeholders() {
            return placeholders;
        }
    }
}
