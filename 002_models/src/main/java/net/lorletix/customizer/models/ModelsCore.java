package net.lorletix.customizer.models;

import java.util.logging.Logger;

import net.lorletix.customizer.models.core.command.CommandRegistry;
import net.lorletix.customizer.models.core.config.ConfigService;
import net.lorletix.customizer.models.core.diag.ErrorReporter;
import net.lorletix.customizer.models.core.task.Scheduler;
import net.lorletix.customizer.models.core.text.MessageService;
import net.lorletix.customizer.models.core.ui.ConfirmService;
import net.lorletix.customizer.models.license.LicenseService;
import net.lorletix.customizer.models.pack.PackService;

import org.bukkit.plugin.Plugin;

/**
 * Composition root del plugin: tutti i servizi, costruiti in ordine e
 * condivisi. Ogni servizio che ne ha bisogno riceve il core e da lì arriva
 * agli altri.
 *
 * <p>Il plugin istanzia questa classe all'avvio e la espone a comandi e
 * listener.
 *
 * @see net.lorletix.customizer.models.ShadowCustomizerModelsPlugin
 * @see net.lorletix.customizer.models.command.ModelsCommand
 */
public final class ModelsCore {

    private final Plugin plugin;
    private final Logger log;
    private final Scheduler scheduler;
    private final ConfigService configs;
    private final MessageService messages;
    private final ErrorReporter errors;
    private final CommandRegistry commands;
    private final ConfirmService confirmations;
    private final LicenseService license;
    private final PackService pack;

    /**
     * Costruisce e collega tutti i servizi del plugin: piattaforma e
     * configurazione per primi, poi messaggi, errori e comandi, in fondo
     * conferme, licenza e pacchetto.
     *
     * @param plugin il plugin Bukkit proprietario, passato ai servizi che
     *               hanno bisogno del contesto della piattaforma
     */
    public ModelsCore(Plugin plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
        this.scheduler = new Scheduler(plugin);
        this.configs = new ConfigService(plugin);
        this.messages = new MessageService(configs);
        this.errors = new ErrorReporter(log);
        this.commands = new CommandRegistry();
        this.confirmations = new ConfirmService(this);
        this.license = new LicenseService(this);
        this.pack = new PackService(this);
    }

    /**
     * Restituisce il plugin proprietario.
     *
     * @return l'istanza Bukkit del plugin
     */
    public Plugin plugin() {
        return plugin;
    }

    /**
     * Restituisce il logger del plugin.
     *
     * @return logger Java della piattaforma
     */
    public Logger log() {
        return log;
    }

    /**
     * Restituisce lo scheduler per i compiti differiti e asincroni.
     *
     * @return layer di scheduling del plugin
     */
    public Scheduler scheduler() {
        return scheduler;
    }

    /**
     * Restituisce il gestore di configurazione.
     *
     * @return servizio di configurazione
     */
    public ConfigService configs() {
        return configs;
    }

    /**
     * Restituisce il servizio messaggi.
     *
     * @return servizio di messaggi
     */
    public MessageService messages() {
        return messages;
    }

    /**
     * Restituisce il gestore errori.
     *
     * @return gestore degli errori
     */
    public ErrorReporter errors() {
        return errors;
    }

    /**
     * Restituisce il registro dei comandi.
     *
     * @return registro comandi del plugin
     */
    public CommandRegistry commands() {
        return commands;
    }

    /**
     * Restituisce il servizio di conferme a due passi.
     *
     * @return servizio di conferme
     */
    public ConfirmService confirmations() {
        return confirmations;
    }

    /**
     * Restituisce il servizio licenze con il livello corrente del server.
     *
     * @return servizio licenze
     */
    public LicenseService license() {
        return license;
    }

    /**
     * Restituisce il servizio pacchetto con i modelli caricati e l'hosting
     * HTTP.
     *
     * @return servizio pacchetto
     */
    public PackService pack() {
        return pack;
    }

    /**
     * Etichetta per i comandi, letta dal servizio messaggi.
     *
     * @return etichetta della root
     */
    public String label() {
        return messages.label();
    }
}
