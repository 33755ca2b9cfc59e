/*
 * Routes the root command's first argument to one subcommand handler, each of which drives the
 * pack, license, scheduler, configuration, message and confirmation services reached through the
 * shared core. Every subcommand except help calls ctx.require with an admin or license permission
 * before acting. Generation runs on scheduler.async and returns to scheduler.global before
 * messaging the sender. Reload asks a player to confirm but runs at once from the console. Tab
 * completion offers the subcommand names and, for server, send and license, their second words.
 */
package net.lorletix.customizer.models.command;

import java.util.List;

import net.lorletix.customizer.models.ModelsCore;
import net.lorletix.customizer.models.core.command.CommandCtx;
import net.lorletix.customizer.models.core.command.ShadowCommand;
import net.lorletix.customizer.models.pack.PackBuilder;

/**
 * Comando <code>/shadowcustomizermodels</code>: generazione ed invio del
 * pacchetto.
 *
 * <p>Sottocomandi: <code>generate</code> (costruisce lo zip),
 * <code>send [player|all]</code> (invio del pacchetto), <code>server
 * on|off</code> (hosting del pacchetto), <code>status</code>,
 * <code>reload</code>, e <code>license claim|activate|refresh</code>
 * (gestione chiave).
 *
 * <p>Se il Customizer non è presente, <code>generate</code> risponde con un
 * messaggio, non con un'eccezione. La generazione gira sul thread async del
 * {@link net.lorletix.customizer.models.core.task.Scheduler}.
 *
 * @see net.lorletix.customizer.models.pack.PackService
 * @see net.lorletix.customizer.models.pack.PackBuilder
 */
public final class ModelsCommand extends ShadowCommand {

    /**
     * Root del comando, con alias brevi.
     *
     * @param core   core del plugin
     */
    public ModelsCommand(ModelsCore core) {
        // The root needs only the use permission, while each subcommand below asks for an admin or
        // license permission of its own.
        super(core, "shadowcustomizermodels");
        aliases("scmodels", "scmod");
        description("Genera e serve il pacchetto di risorse di ShadowCustomizer");
        permission("shadowcustomizermodels.use");
    }

    @Override
    protected void run(CommandCtx ctx) {
        // With no first argument, the "" default matches no case and falls to help. The "build"
        // alias reaches generate but is not offered by complete.
        switch (ctx.lower(0, "")) {
            case "generate", "build" -> generate(ctx);
            case "send"              -> send(ctx);
            case "server"            -> server(ctx);
            case "status"            -> status(ctx);
            case "reload"            -> reload(ctx);
            case "license"           -> license(ctx);
            default                  -> help(ctx);
        }
    }

    // --- sottocomandi ------------------------------------------------------

    private void help(CommandCtx ctx) {
        // Una riga per comando, dalle chiavi `help.*` del catalogo messaggi.
        ctx.msg("help.header");
        // The six keys follow the six non-help branches of run, in the same order as the
        // completion list.
        for (String line : List.of("help.generate", "help.send", "help.server",
                "help.status", "help.reload", "help.license")) ctx.msg(line);
    }

    /**
     * Genera il pacchetto sul thread async e riporta il resoconto sul
     * thread globale.
     */
    private void generate(CommandCtx ctx) {
        ctx.require("shadowcustomizermodels.admin");
        // The Customizer check runs before anything is scheduled, so a missing bridge gets a
        // message instead of a failed async task. pack.generating goes out first so the sender
        // sees feedback while the build runs.
        if (!core.pack().bridge().available()) { ctx.msg("pack.no-customizer"); return; }
        ctx.msg("pack.generating");
        core.scheduler().async(() -> {
            try {
                PackBuilder.Report report = core.pack().generate();
                // Replies are posted through scheduler.global instead of being sent from the async
                // thread. On failure, the id returned by the error reporter goes to the sender so
                // it can be matched in the console log. String.valueOf turns a null exception
                // message into the text "null".
                core.scheduler().global(() -> report(ctx, report));
            } catch (Exception failure) {
                String id = core.errors().report(failure, "generazione del pacchetto");
                core.scheduler().global(() -> ctx.msg("pack.failed", "id", id,
                        "reason", String.valueOf(failure.getMessage())));
            }
        });
    }

    /** Resoconto di una generazione riuscita. */
    private void report(CommandCtx ctx, PackBuilder.Report report) {
        ctx.msg("pack.done", "models", String.valueOf(report.models()),
                "blocks", String.valueOf(report.blocks()),
                "textures", String.valueOf(report.textures()));
        // The merged line appears only when at least one file was copied from the base pack.
        if (report.copiedFromBase() > 0)
            ctx.msg("pack.merged", "files", String.valueOf(report.copiedFromBase()));
        // The size is shown in kB by integer division. For example, a 1,500,000-byte zip shows as
        // 1464.
        ctx.msg("pack.file", "path", report.zip().getName(),
                "size", String.valueOf(report.zip().length() / 1024));
        ctx.msg("pack.hash", "hash", report.sha1());
        for (String conflict : report.conflicts())
            ctx.raw("<yellow>! <white><line>", "line", conflict);
        for (String warning : report.warnings())
            ctx.raw("<gray>- <white><line>", "line", warning);
        // These are the pack service's current problems, not the report's, so they can include
        // problems found when models were loaded.
        for (String problem : core.pack().problems())
            ctx.raw("<red>- <white><line>", "line", problem);
        if (!core.pack().deferred().isEmpty())
            ctx.msg("pack.deferred", "count", String.valueOf(core.pack().deferred().size()));
        // The clean message needs both a clean report and an empty service problem list.
        if (report.clean() && core.pack().problems().isEmpty()) ctx.msg("pack.clean");
    }

    /**
     * Invia il pacchetto a un giocatore (o a sé stessi) o, con
     * <code>all</code>, a tutti gli online.
     */
    private void send(CommandCtx ctx) {
        ctx.require("shadowcustomizermodels.admin");
        if (!core.pack().canSend()) { ctx.msg("pack.nothing-to-send"); return; }
        // The count is the number of send calls made, one per online player at that moment, not
        // confirmed deliveries.
        if (ctx.has(1) && ctx.lower(1, "").equals("all")) {
            int sent = 0;
            for (org.bukkit.entity.Player online : org.bukkit.Bukkit.getOnlinePlayers()) {
                core.pack().send(online); sent++;
            }
            ctx.msg("pack.sent-all", "count", String.valueOf(sent));
            return;
        }
        // With no second argument the target is the sender's own player. A name in the second
        // argument is resolved among online players.
        org.bukkit.entity.Player target = ctx.has(1) ? ctx.onlinePlayer(1) : ctx.player();
        core.pack().send(target);
        ctx.msg("pack.sent", "player", target.getName());
    }

    /**
     * Server del pacchetto. Sub-comandi: <code>on</code>/<code>start</code>
     * (avvio), <code>off</code>/<code>stop</code> (arresto); altrimenti
     * riporta lo stato.
     */
    private void server(CommandCtx ctx) {
        ctx.require("shadowcustomizermodels.admin");
        switch (ctx.lower(1, "")) {
            case "on", "start" -> {
                // The address is read only after startServer has returned true.
                if (core.pack().startServer()) ctx.msg("server.started", "address", core.pack().server().address());
                else ctx.msg("server.not-started");
            }
            // Stop is followed by the stopped message without checking whether the server was
            // running.
            case "off", "stop" -> { core.pack().server().stop(); ctx.msg("server.stopped"); }
            default -> {
                if (core.pack().server().running())
                    ctx.msg("server.running", "address", core.pack().server().address());
                else ctx.msg("server.not-running");
            }
        }
    }

    private void status(CommandCtx ctx) {
        ctx.require("shadowcustomizermodels.admin");
        ctx.msg("status.header", "version", core.plugin().getPluginMeta().getVersion());
        ctx.msg("status.tier", "tier", core.license().tier().name());
        ctx.msg("status.customizer", "state", core.pack().bridge().available()
                ? core.pack().bridge().pluginVersion() : core.messages().string("status.absent"));
        ctx.msg("status.models", "count", String.valueOf(core.pack().models().size()));
        // lastReport stays null until a generation has finished, which selects the never-generated
        // line.
        var last = core.pack().lastReport();
        if (last == null) ctx.msg("status.never-generated");
        else ctx.msg("status.last", "models", String.valueOf(last.models()),
                "blocks", String.valueOf(last.blocks()), "size", String.valueOf(last.zip().length() / 1024));
        ctx.msg("status.server", "state", core.pack().server().running()
                ? core.pack().server().address() : core.messages().string("status.server-off"));
    }

    private void reload(CommandCtx ctx) {
        ctx.require("shadowcustomizermodels.admin");
        // Dalla console si ricarica subito; un giocatore deve confermare.
        org.bukkit.entity.Player player = ctx.playerOrNull();
        // From the console playerOrNull is null, so the reload runs immediately. A player gets a
        // reload.confirm prompt and doReload runs only when confirmed.
        if (player == null) { doReload(ctx); return; }
        core.confirmations().ask(player, "reload.confirm", () -> doReload(ctx));
    }

    /** Ricarica tutto: config, messaggi, licenza e pacchetto. */
    private void doReload(CommandCtx ctx) {
        // The order mirrors startup: configuration before messages, and license before pack. The
        // model count is read after pack.start so it reflects the freshly loaded set.
        core.configs().load();
        core.messages().load();
        core.license().reload();
        core.pack().start();
        ctx.msg("reload.done", "count", String.valueOf(core.pack().models().size()));
        for (String problem : core.pack().problems()) ctx.raw("<red>- <white><line>", "line", problem);
    }

    /** Gestione chiave: <code>claim</code>, <code>activate</code>, <code>refresh</code>. */
    private void license(CommandCtx ctx) {
        ctx.require("shadowcustomizermodels.admin.license");
        switch (ctx.lower(1, "")) {
            case "claim" -> {
                // claim takes a single token, and a missing token yields null and the usage
                // message.
                String code = ctx.str(2);
                if (code == null) { ctx.msg("license.claim-usage"); return; }
                core.license().claim(ctx.sender(), code);
            }
            case "activate" -> {
                // activate takes everything from the third argument on, so a key containing spaces
                // stays whole. A blank result shows usage.
                String key = ctx.rest(2);
                if (key.isBlank()) { ctx.msg("license.activate-usage"); return; }
                var result = core.license().activate(key);
                // A successful result is described through its license. A failed one reports only
                // the status enum name.
                if (result.ok()) ctx.msg("license.activate-ok", "licence", result.license().describe());
                else ctx.msg("license.activate-failed", "reason", result.status().name());
            }
            case "refresh" -> { core.license().reload(); ctx.msg("license.refreshed"); }
            // Any other word, or none, prints a summary with the key masked and the reason text
            // resolved from the message catalog.
            default -> {
                ctx.msg("license.header");
                ctx.msg("license.tier", "tier", core.license().tier().name());
                ctx.msg("license.state", "state", core.license().state().name(),
                        "reason", core.messages().string(core.license().reasonKey()));
                ctx.msg("license.key", "key", core.license().maskedKey());
                ctx.msg("license.fingerprint", "fingerprint", core.license().fingerprint());
            }
        }
    }

    @Override
    protected List<String> complete(CommandCtx ctx, int index, String partial) {
        // Only the primary names are suggested, not aliases such as build, start or stop.
        if (index <= 0) return List.of("generate", "send", "server", "status", "reload", "license");
        if (index == 1) return switch (ctx.lower(0, "")) {
            case "server"  -> List.of("on", "off");
            // The list is rebuilt on each completion, with "all" followed by the names of players
            // online at that moment.
            case "send"    -> { var names = new java.util.ArrayList<String>(); names.add("all");
                                for (org.bukkit.entity.Player online : org.bukkit.Bukkit.getOnlinePlayers()) names.add(online.getName());
                                yield names; }
            case "license" -> List.of("claim", "activate", "refresh");
            default        -> List.of();
        };
        // Positions beyond the second argument get no suggestions.
        return List.of();
    }
}
