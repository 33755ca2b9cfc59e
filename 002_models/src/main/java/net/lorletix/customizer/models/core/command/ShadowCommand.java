package net.lorletix.customizer.models.core.command;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.lorletix.customizer.models.ModelsCore;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Da estendere per OGNI comando del plugin.
 *
 * <p>Tiene fuori da <code>run</code> tutto ciò che ogni comando fa uguale:
 * avvisare se non è un giocatore, controllare il permesso, catturare l'errore
 * anziché lasciarlo cadere, tradurre i messaggi, suggerire l'autocompletamento
 * filtrando per ciò che l'altro ha già scritto.</p>
 *
 * <p>Chi eredita scrive solo <code>run</code> e <code>complete</code>, e lavora
 * con {@link CommandCtx#player()}, {@link CommandCtx#amount(int)},
 * {@link CommandCtx#msg(String, Object...)}.</p>
 */
public abstract class ShadowCommand implements BasicCommand {

    protected final ModelsCore core;

    private final String name;
    private final List<String> aliases = new ArrayList<>();
    private String permission;
    private String description = "";
    private boolean playerOnly;

    protected ShadowCommand(ModelsCore core, String name) {
        this.core = core;
        this.name = name;
    }

    /* ------------------------------------------------- configurazione fluida */

    protected ShadowCommand aliases(String... values) {
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                aliases.add(value.toLowerCase(Locale.ROOT));
            }
        }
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

    /** Se attivo, rifiuta da console con un messaggio già tradotto. */
    protected ShadowCommand playerOnly() {
        this.playerOnly = true;
        return this;
    }

    /* --------------------------------------------------------- metadati RO */

    public String name() {
        return name;
    }

    public List<String> aliases() {
        return aliases;
    }

    /** Tiene solo gli alias ammessi. */
    public void retainAliases(Set<String> allowed) {
        Set<String> keep = new LinkedHashSet<>(allowed);
        aliases.removeIf(alias -> !keep.contains(alias));
    }

    public String descriptionText() {
        return description;
    }

    public String permission() {
        return permission;
    }

    /** Può vederlo e usarlo questo mittente? */
    public boolean canUse(CommandSender sender) {
        return permission == null || sender.hasPermission(permission);
    }

    /* ---------------------------------------------------- da implementare */

    /** L'unico metodo da scrivere: i controlli sono già fatti quando parte. */
    protected abstract void run(CommandCtx ctx);

    /**
     * Completamenti GREZZI: non serve filtrarli sull'argomento corrente, lo
     * fa già {@link #suggest}. Default: niente.
     */
    protected List<String> complete(CommandCtx ctx, int argIndex, String current) {
        return List.of();
    }

    /* --------------------------------------------------------- esecuzione */

    @Override
    public final void execute(CommandSourceStack source, String[] args) {
        CommandSender sender = source.getSender();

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
        } catch (CommandFailure failure) {
            // Errore controllato: basta mostrare il messaggio tradotto.
            if (failure.messageKey() != null) {
                core.messages().send(sender, failure.messageKey(), failure.placeholders());
            }
        } catch (Exception broken) {
            // Errore inatteso: lo si registra e al mittente si mostra l'id.
            String id = core.errors().report(broken, "comando:" + name);
            core.messages().send(sender, "command.internal-error", "id", id);
        }
    }

    @Override
    public final Collection<String> suggest(CommandSourceStack source, String[] args) {
        CommandSender sender = source.getSender();
        if (permission != null && !sender.hasPermission(permission)) {
            return List.of();
        }
        int index = Math.max(0, args.length - 1);
        String partial = args.length == 0 ? "" : args[args.length - 1];
        try {
            List<String> raw = complete(new CommandCtx(core, source, args), index, partial);
            if (raw.isEmpty()) return raw;
            // Solo ciò che continua ciò che si sta scrivendo.
            String lower = partial.toLowerCase(Locale.ROOT);
            List<String> filtered = new ArrayList<>(raw.size());
            for (String value : raw) {
                if (value != null && value.toLowerCase(Locale.ROOT).startsWith(lower)) {
                    filtered.add(value);
                }
            }
            return filtered;
        } catch (Exception broken) {
            // Il tab non deve MAI far esplodere il comando.
            return List.of();
        }
    }

    /**
     * Errore atteso di un comando: va mostrato all'utente e basta.
     *
     * <p>Volutamente <b>senza stack trace</b>: non è un bug del plugin, è
     * qualcuno che ha scritto male un argomento. La cattura sta in
     * {@link ShadowCommand#execute}.</p>
     */
    public static final class CommandFailure extends RuntimeException {

        private final String messageKey;
        private final Object[] placeholders;

        public CommandFailure(String messageKey, Object... placeholders) {
            // Nessuna causa, niente soppressione, stack trace non scrivibile.
            super(messageKey, null, false, false);
            this.messageKey = messageKey;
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
