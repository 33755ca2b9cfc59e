package net.lorletix.customizer;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;
import java.util.Map;

import net.lorletix.customizer.api.ShadowCustomizerAPI;
import net.lorletix.customizer.block.BlockListener;
import net.lorletix.customizer.command.CustomizerCommand;
import net.lorletix.customizer.core.gui.MenuManager;
import net.lorletix.customizer.core.ui.ConfirmCommand;
import net.lorletix.customizer.item.EffectListener;
import net.lorletix.customizer.item.ItemListener;
import net.lorletix.customizer.mob.MobListener;
import net.lorletix.customizer.recipe.RecipeListener;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin class, kept thin. Everything it does is delegated to {@link CustomizerCore}.
 *
 * <p>Startup order matters here: configuration, then messages, then the licence gate, then
 * the archive, then content, then listeners, then commands, then services. Each step assumes
 * the previous one finished.</p>
 */
public final class ShadowCustomizerPlugin extends JavaPlugin {

    /** The plugin's bStats id. bStats keys plugins by id, so this must never change. */
    private static final int BSTATS_ID = 27400;

    private CustomizerCore core;

    @Override
    public void onEnable() {
        long started = System.currentTimeMillis();
        this.core = new CustomizerCore(this);

        // Configuration first, because nearly every subsystem reads from it.
        this.core.configs().load();
        List<String> configProblems = this.core.configs().problems();
        if (!configProblems.isEmpty()) {
            getLogger().warning(configProblems.size() + " problemi di configurazione:");
            for (String problem : configProblems) getLogger().warning("  " + problem);
        }

        // Messages load before the licence is consulted.
        this.core.messages().load();

        // The licence gate decides how much content loads, so it must come before content.
        this.core.license().start();

        // The archive may be unavailable (no database, bad credentials). That never stops the
        // plugin: items still load and item-only features still work.
        boolean databaseUp = false;
        try {
            // The licence's MySQL limit is read here, which is why the licence must start before
            // the archive.
            this.core.database(new net.lorletix.customizer.core.storage.Database(
                    this, this.core.configs().main(), this.core.license().limits().mysql()));
            databaseUp = true;
        } catch (Exception ex) {
            getLogger().severe("Archivio non disponibile: " + ex.getMessage());
            getLogger().warning("Item, mob, blocchi e ricette funzionano lo stesso. Non funzionano "
                    + "la diagnostica storica e i contatori.");
        }

        // Integrations with other plugins, and the economy.
        this.core.suite().start();
        this.core.economy().start();

        // Content, which depends on everything above.
        loadContent();
        applySettings();
        // The index loads after applySettings, because that step sets whether placed blocks are
        // tracked.
        this.core.blockStore().loadIndex();

        registerListeners();
        this.core.bosses().start();
        this.core.holdTicker().start();

        // Takes over custom mobs that are already in the world, for example after a /reload.
        int adopted = this.core.mobs().adoptLoaded();

        // Commands are collected first and registered in one batch, because labels that are
        // already taken by another plugin can only be resolved once we see the whole list.
        this.core.commands().add(new CustomizerCommand(this.core));
        this.core.commands().add(new ConfirmCommand(this.core, this.core.confirmations()));

        // The handler may run after onEnable returns, so the label and conflicts are only known
        // inside it.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            this.core.commands().flush(event.registrar());
            for (String conflict : this.core.commands().conflicts()) {
                getLogger().warning(conflict);
            }
            // Runs after flush, so the label reflects what the registrar actually granted and lost
            // lists the names someone else kept.
            announceLabels();
        });

        // Other plugins can reach the API through the service registry instead of depending
        // on this one.
        Bukkit.getServicesManager().register(ShadowCustomizerAPI.class,
                new net.lorletix.customizer.api.ShadowCustomizerAPIImpl(this.core),
                this, ServicePriority.Normal);

        startMetrics();

        // This covers onEnable only, not the command registration handler.
        long took = System.currentTimeMillis() - started;
        this.core.startupMillis(took);
        banner(databaseUp, took, adopted);
    }

    @Override
    public void onDisable() {
        // Null only when enabling failed before the core was built, in which case there is nothing
        // to stop.
        if (this.core == null) return;
        // Stopping services and removing recipes sit in separate try blocks, so a failure in one
        // still lets the other run.
        try {
            // Stop ticking before anything closes, so nothing runs against a dead archive.
            this.core.holdTicker().stop();
            this.core.bosses().stop();
            this.core.mobs().clearAll();
            MenuManager.closeAll();
        } catch (Exception ex) {
            getLogger().warning("Chiusura servizi: " + ex.getMessage());
        }
        try {
            // Custom recipes are removed from the server.
            this.core.recipes().unregisterAll();
        } catch (Exception ex) {
            getLogger().warning("Rimozione ricette: " + ex.getMessage());
        }
        // The scheduler shuts down after tickers, bosses and mobs have stopped, and the archive
        // closes last, so no queued task is left using it.
        this.core.scheduler().shutdown();
        // The archive is null whenever it failed to open at startup.
        if (this.core.db() != null) this.core.db().close();
    }

    // ---- content ------------------------------------------------------------------------------

    public CustomizerCore core() { return this.core; }

    /** Re-reads everything without dropping connections or restarting the JVM. */
    public void reloadEverything() {
        // Menus close first, so none stays open on content that is about to be replaced.
        MenuManager.closeAll();
        this.core.holdTicker().stop();
        this.core.bosses().stop();

        this.core.configs().load();
        this.core.messages().load();
        // The licence is checked again.
        this.core.license().reload();
        loadContent();
        applySettings();
        this.core.blockStore().loadIndex();

        // Listeners are registered again, because which ones are needed depends on the
        // freshly loaded content.
        HandlerList.unregisterAll(this);
        registerListeners();

        this.core.bosses().start();
        this.core.holdTicker().start();

        // After a reload, problems are logged without the count header used at startup.
        for (String problem : this.core.configs().problems()) {
            getLogger().warning("  " + problem);
        }
    }

    /**
     * Each subsystem's problems are reported after all loading is done.
     */
    private void loadContent() {
        // Enchantments load first.
        this.core.enchants().load();
        this.core.items().load();
        this.core.blocks().load();
        this.core.mobs().load();
        // Recipes load last.
        this.core.recipes().load();

        report("item", this.core.items().problems());
        report("blocchi", this.core.blocks().problems());
        report("mob", this.core.mobs().problems());
        report("ricette", this.core.recipes().problems());
        report("incantesimi", this.core.enchants().problems());
    }

    private void report(String what, List<String> problems) {
        if (problems.isEmpty()) return;
        getLogger().warning(problems.size() + " problemi in " + what + ":");
        for (String problem : problems) getLogger().warning("  " + problem);
    }

    /** Applies the handful of config values that do not belong to any one subsystem. */
    private void applySettings() {
        net.lorletix.customizer.core.config.ConfigFile config = this.core.configs().main();
        // With no main config the subsystems keep whatever values they already hold.
        if (config == null) return;
        // 32 is used when the key is missing, and the last two arguments give the accepted range
        // of 1 to 128.
        this.core.actions().maxRadius(config.getDouble("abilities.max-radius", 32.0, 1.0, 128.0));
        this.core.confirmations().timeout(config.getDuration("ui.confirm-timeout", java.time.Duration.ofSeconds(30)));
        this.core.blockStore().enabled(config.getBool("blocks.track-placed", true));
    }

    private void registerListeners() {
        PluginManager manager = Bukkit.getPluginManager();
        manager.registerEvents(this.core.menus(), this);
        manager.registerEvents(new ItemListener(this.core), this);

        // Combat listeners are only worth installing when something can actually use them, but
        // the check must cover enchantments too, or powers granted through an enchantment would
        // silently never fire.
        boolean combat = this.core.items().uses(net.lorletix.customizer.model.Behaviour.Trigger.HIT_ENTITY)
                || this.core.items().uses(net.lorletix.customizer.model.Behaviour.Trigger.KILL_ENTITY)
                || this.core.items().uses(net.lorletix.customizer.model.Behaviour.Trigger.TAKE_DAMAGE)
                || this.core.items().uses(net.lorletix.customizer.model.Behaviour.Trigger.BREAK_BLOCK)
                || this.core.enchants().uses(net.lorletix.customizer.model.Behaviour.Trigger.HIT_ENTITY)
                || this.core.enchants().uses(net.lorletix.customizer.model.Behaviour.Trigger.KILL_ENTITY)
                || this.core.enchants().uses(net.lorletix.customizer.model.Behaviour.Trigger.TAKE_DAMAGE)
                || this.core.enchants().uses(net.lorletix.customizer.model.Behaviour.Trigger.BREAK_BLOCK);
        // When no trigger is in use, combat events cost nothing. Content added later needs a
        // reload to install this listener.
        if (combat) manager.registerEvents(new EffectListener(this.core), this);

        // Mob and block listeners follow the same rule: zero loaded entries means no listener
        // until the next reload.
        if (this.core.mobs().count() > 0) manager.registerEvents(new MobListener(this.core), this);
        if (this.core.blocks().count() > 0) manager.registerEvents(new BlockListener(this.core), this);

        if (this.core.recipes().count() > 0) {
            RecipeListener recipes = new RecipeListener(this.core);
            net.lorletix.customizer.core.config.ConfigFile config = this.core.configs().main();
            // With no main config, recipes are protected from vanilla by default.
            recipes.protectFromVanilla(config == null || config.getBool("recipes.protect-from-vanilla", true));
            manager.registerEvents(recipes, this);
        }
    }

    private void announceLabels() {
        String label = this.core.commands().labelOf("shadowcustomizer");
        this.core.messages().label(label);
        java.util.Set<String> lost = this.core.commands().lost().get("shadowcustomizer");
        // A null set means the command kept every label it asked for.
        if (lost != null && !lost.isEmpty()) {
            getLogger().warning("Queste scorciatoie erano gia' di qualcun altro e non le abbiamo ottenute: "
                    + String.join(", ", lost) + ".");
            getLogger().warning("Nei messaggi useremo /" + label + ", che invece risponde.");
        }
    }

    // ---- metrics ------------------------------------------------------------------------------

    private void startMetrics() {
        try {
            // Throwable is caught so linkage errors from the bundled library are contained too.
            net.lorletix.customizer.lib.bstats.bukkit.Metrics metrics =
                    new net.lorletix.customizer.lib.bstats.bukkit.Metrics(this, BSTATS_ID);
            // Each supplier is called when bStats sends data, so the charts show current values,
            // including after a reload.
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SimplePie(
                    "licence", () -> this.core.license().tier().name()));
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SimplePie(
                    "folia", () -> this.core.scheduler().isFolia() ? "yes" : "no"));
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SimplePie(
                    "storage", () -> this.core.db() == null ? "none" : (this.core.db().usingLocalFile() ? "local H2" : "MySQL")));
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SingleLineChart(
                    "items", () -> this.core.items().count()));
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SingleLineChart(
                    "mobs", () -> this.core.mobs().count()));
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SingleLineChart(
                    "enchantments", () -> this.core.enchants().activeCount()));
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SingleLineChart(
                    "blocks", () -> this.core.blocks().count()));
            metrics.addCustomChart(new net.lorletix.customizer.lib.bstats.charts.SimplePie(
                    "models-extension", () -> this.core.suite().isPresent("ShadowCustomizerModels") ? "yes" : "no"));
        } catch (Throwable err) {
            // Telemetry must never be the reason the server does not start.
            getLogger().fine("bStats non attivo: " + err.getMessage());
        }
    }

    // ---- startup summary ----------------------------------------------------------------------

    /**
     * One screen of startup output: whether it worked, what it loaded, and what to do next.
     */
    private void banner(boolean databaseUp, long took, int adopted) {
        getLogger().info("");
        getLogger().info("+- ShadowCustomizer " + getPluginMeta().getVersion() + " -----------------");
        getLogger().info("| Paper " + Bukkit.getMinecraftVersion()
                + "   Java " + Runtime.version().feature()
                + "   avvio in " + took + " ms"
                + (this.core.scheduler().isFolia() ? "   [Folia]" : ""));
        // databaseUp is true only if the archive was built, so db() is not null on that branch.
        getLogger().info("| Archivio     " + (databaseUp
                ? this.core.db().description() : "NON DISPONIBILE"));
        getLogger().info("| Lingue       " + this.core.messages().languages().size()
                + "  (predefinita " + this.core.messages().defaultLocale() + ")");
        getLogger().info("| Item         " + this.core.items().count() + deferredNote(this.core.items().deferred().size()));
        getLogger().info("| Mob          " + this.core.mobs().count() + " (" + this.core.mobs().bossCount() + " boss)"
                + deferredNote(this.core.mobs().deferred().size())
                + (adopted > 0 ? "   " + adopted + " gia' nel mondo" : ""));
        getLogger().info("| Incantesimi  " + this.core.enchants().activeCount()
                + " attivi su " + this.core.enchants().count());
        getLogger().info("| Blocchi      " + this.core.blocks().count()
                + deferredNote(this.core.blocks().deferred().size())
                + "   (" + this.core.blocks().allocator().free() + " stati liberi)");
        // Anvil recipes are counted separately. count() and registeredCount() can differ, and both
        // are shown.
        int anvil = this.core.recipes().anvilCount();
        getLogger().info("| Ricette      " + this.core.recipes().count()
                + " (" + this.core.recipes().registeredCount() + " nel server"
                + (anvil > 0 ? ", " + anvil + " all'incudine" : "") + ")"
                + deferredNote(this.core.recipes().deferred().size()));
        StringBuilder suite = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : this.core.suite().detected().entrySet()) {
            // Only integrations detected as present are listed, separated by two spaces.
            if (!entry.getValue()) continue;
            if (!suite.isEmpty()) suite.append("  ");
            suite.append(entry.getKey());
        }
        getLogger().info("| Integrazioni " + (suite.isEmpty() ? "nessuna" : suite));
        // Each missing integration is listed with what stops working without it.
        for (Map.Entry<String, String> missing : this.core.suite().degradations().entrySet()) {
            getLogger().info("|   " + missing.getKey() + " assente: " + missing.getValue());
        }
        List<String> restart = this.core.enchants().needsRestart();
        if (!restart.isEmpty()) {
            getLogger().warning("| Incantesimi che aspettano un riavvio: " + String.join(", ", restart));
        }
        // A hint for an empty install, shown only when there are neither items nor mobs.
        if (this.core.items().count() == 0 && this.core.mobs().count() == 0) {
            getLogger().info("| Non c'e' ancora niente: guarda items/esempi.yml e");
            getLogger().info("| mobs/esempi.yml, poi /" + this.core.label() + " reload");
        }
        getLogger().info("+---------------------------------------------------");
        getLogger().info("");
    }

    private static String deferredNote(int deferred) {
        // Entries held back by the licence. For example, 3 gives "  (+3 non caricati: versione
        // gratuita)", and 0 adds nothing.
        return deferred == 0 ? "" : "  (+" + deferred + " non caricati: versione gratuita)";
    }
}
