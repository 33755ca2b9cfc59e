package net.lorletix.customizer.models;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import net.lorletix.customizer.models.command.ModelsCommand;
import net.lorletix.customizer.models.core.config.ConfigFile;
import net.lorletix.customizer.models.core.ui.ConfirmCommand;
import net.lorletix.customizer.models.lib.bstats.bukkit.Metrics;
import net.lorletix.customizer.models.lib.bstats.charts.SimplePie;
import net.lorletix.customizer.models.lib.bstats.charts.SingleLineChart;
import net.lorletix.customizer.models.pack.PackBuilder;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Classe principale di ShadowCustomizer Models.
 *
 * <p>Assembla il {@link ModelsCore} (piattaforma, licenza, pacchetto), registra
 * i comandi via lifecycle, cabla il listener di join per la consegna del
 * pacchetto, e genera il pacchetto all'avvio se configurato. La costruzione
 * del pacchetto è delegata a
 * {@link net.lorletix.customizer.models.pack.PackBuilder}.
 *
 * @see net.lorletix.customizer.models.ModelsCore
 * @see net.lorletix.customizer.models.command.ModelsCommand
 */
public final class ShadowCustomizerModelsPlugin extends JavaPlugin implements Listener {

    private static final int BSTATS_ID = 27401;

    private ModelsCore core;

    @Override
    public void onEnable() {
        core = new ModelsCore(this);

        // 1. Configurazione.
        core.configs().load();
        for (String problem : core.configs().problems()) {
            getLogger().warning("  " + problem);
        }

        // 2. Catalogo messaggi.
        core.messages().load();

        // 3. Licenza: si avvia prima del pacchetto.
        core.license().start();

        // 4. Pacchetto.
        core.pack().start();
        for (String problem : core.pack().problems()) {
            getLogger().warning("  " + problem);
        }

        // 5. Comandi, accodati e registrati all'evento COMMANDS del lifecycle.
        core.commands().add(new ModelsCommand(core));
        core.commands().add(new ConfirmCommand(core, core.confirmations()));
        getLifecycleManager().registerEventHandler(
                LifecycleEvents.COMMANDS,
                event -> {
                    core.commands().flush(event.registrar());
                    for (String conflict : core.commands().conflicts()) getLogger().warning(conflict);
                    // Etichetta effettiva della root, letta dopo la registrazione.
                    core.messages().label(core.commands().labelOf("shadowcustomizermodels"));
                });

        Bukkit.getPluginManager().registerEvents(this, this);

        // 6. bStats.
        startMetrics();

        // 7. Genera e serve il pacchetto all'avvio, se configurato.
        ConfigFile config = core.configs().main();
        if (config != null && config.getBool("pack.generate-on-start", true)) {
            core.scheduler().async(this::generateQuietly);
        } else {
            // Nessuna generazione: avvia comunque il server del pacchetto.
            core.scheduler().async(core.pack()::startServer);
        }

        banner();
    }

    @Override
    public void onDisable() {
        if (core == null) return;
        core.pack().stop();
        core.scheduler().shutdown();
    }

    /** Generazione all'avvio: report in console, errori segnalati, mai crash. */
    private void generateQuietly() {
        if (!core.pack().bridge().available()) return;
        try {
            PackBuilder.Report report = core.pack().generate();
            getLogger().info("Pacchetto generato: " + report.models() + " modelli, "
                    + report.blocks() + " blocchi, " + report.zip().length() / 1024 + " kB.");
            for (String conflict : report.conflicts()) getLogger().warning("  " + conflict);
            for (String warning : report.warnings()) getLogger().info("  " + warning);
            for (String problem : core.pack().problems()) getLogger().warning("  " + problem);
            // Il server parte dopo la generazione, sul thread globale.
            core.scheduler().global(core.pack()::startServer);
        } catch (Exception failure) {
            core.errors().report(failure, "generazione all'avvio");
        }
    }

    /** Consegna del pacchetto a ogni join, se attiva e permessa. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        ConfigFile config = core.configs().main();
        if (config == null || !config.getBool("pack.send-on-join", false)) return;
        if (!core.license().feature("La consegna automatica del pacchetto a chi entra",
                core.license().limits().autoSend())) return;
        if (!core.pack().canSend()) return;
        // Invio differito di 40 tick.
        core.scheduler().entityLater(event.getPlayer(), () -> core.pack().send(event.getPlayer()), 40L);
    }

    // --- helper ------------------------------------------------------------

    /** Metriche anonime; mai fatali. */
    private void startMetrics() {
        try {
            Metrics metrics = new Metrics(this, BSTATS_ID);
            metrics.addCustomChart(new SimplePie("licence",
                    () -> core.license().tier().name()));
            metrics.addCustomChart(new SimplePie("customizer",
                    () -> core.pack().bridge().available() ? "present" : "absent"));
            metrics.addCustomChart(new SingleLineChart("models",
                    () -> core.pack().models().size()));
        } catch (Throwable unavailable) {
            // bStats non deve mai impedire l'avvio.
            getLogger().fine("bStats non attivo: " + unavailable.getMessage());
        }
    }

    private void banner() {
        List<String> deferred = core.pack().deferred();
        getLogger().info("");
        getLogger().info("+- ShadowCustomizerModels " + getPluginMeta().getVersion() + " ---------");
        getLogger().info("| Licenza      " + core.license().tier().name());
        getLogger().info("| Customizer   " + (core.pack().bridge().available()
                ? core.pack().bridge().pluginVersion() : "ASSENTE"));
        getLogger().info("| Modelli      " + core.pack().models().size()
                + (deferred.isEmpty() ? "" : "  (+" + deferred.size() + " non caricati: versione gratuita)"));
        getLogger().info("+-------------------------------------------------");
        getLogger().info("");
    }

    /** Core del plugin. */
    public ModelsCore core() {
        return core;
    }
}
