/*
 * Links model definitions from the "models" config folder with pack generation and delivery to
 * players. Definitions are keyed by lowercased id; duplicates and malformed entries are recorded
 * as problems, and ids beyond the license limit are deferred. A generation reads the pack
 * settings, replaces only the previous generation's problems, validates an optional base pack, and
 * collects block states and missing-model warnings through the bridge. It then builds into the
 * pack folder and keeps the report. Sending a pack needs that report's SHA-1 and a URL, which is
 * either configured by hand or the built-in server's address. A generation therefore has to run
 * before any player can be sent the pack.
 */
package net.lorletix.customizer.models.pack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lorletix.customizer.models.ModelsCore;
import net.lorletix.customizer.models.core.config.ConfigFile;
import net.lorletix.customizer.models.license.Limits;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public final class PackService {

    private final ModelsCore core;
    private final CustomizerBridge bridge;
    private final PackServer server;
    /**
     * Insertion order follows file order, then key order within each file.
     */
    private final Map<String, ModelDefinition> models = new LinkedHashMap<>();
    /**
     * Definition problems come first, and any problems from the latest generation follow them. The
     * list is returned live, while deferred() returns a copy.
     */
    private final List<String> problems = new ArrayList<>();
    /** How many of the problems come from the definitions; a generation's own follow them. */
    private int definitionProblems;
    private final List<String> deferred = new ArrayList<>();
    /**
     * Stays null until generate succeeds, and send and canSend depend on it.
     */
    private PackBuilder.Report lastReport;

    public PackService(ModelsCore core) {
        this.core = core;
        this.bridge = new CustomizerBridge(core);
        this.server = new PackServer(core);
    }

    public CustomizerBridge bridge() {
        return this.bridge;
    }

    public PackServer server() {
        return this.server;
    }

    public PackBuilder.Report lastReport() {
        return this.lastReport;
    }

    public Collection<ModelDefinition> models() {
        return this.models.values();
    }

    public List<String> problems() {
        return this.problems;
    }

    public List<String> deferred() {
        return List.copyOf(this.deferred);
    }

    public void start() {
        this.bridge.start();
        loadDefinitions();
    }

    public void loadDefinitions() {
        // Everything is reset, so a reload does not accumulate stale entries.
        this.models.clear();
        this.problems.clear();
        this.deferred.clear();
        Limits limits = this.core.license().limits();

        for (ConfigFile file : this.core.configs().inFolder("models")) {
            for (String id : file.keys("")) {
                // This top-level key is skipped so it is not read as a model.
                if (id.equals("config-version")) {
                    continue;
                }
                ConfigurationSection section = file.section(id);
                if (section == null) {
                    this.problems.add(file.id() + " -> " + id + ": non e' una sezione");
                    continue;
                }
                // Ids are matched case-insensitively. For example, "Sword" in one file and "sword"
                // in a later file puts the second in problems, naming the first file as its
                // source.
                String key = id.toLowerCase(Locale.ROOT);
                if (this.models.containsKey(key)) {
                    this.problems.add(file.id() + " -> " + id + ": id gia' definito in " + this.models.get(key).source() + ", questo viene ignorato");
                    continue;
                }
                // Duplicates are reported before the limit is checked. Once the limit is reached,
                // each further new id goes to deferred instead of models.
                if (!limits.allowsAnotherModel(this.models.size())) {
                    this.deferred.add(key);
                    continue;
                }
                this.models.put(key, ModelDefinition.parse(key, section, file.id()));
            }
        }
        // Marks the boundary that generate truncates back to.
        this.definitionProblems = this.problems.size();
    }

    public PackBuilder.Report generate() throws Exception {
        ConfigFile config = this.core.configs().main();

        String namespace = config == null ? "shadow" : config.getString("pack.namespace", "shadow");
        int format = config == null ? 88 : config.getInt("pack.format", 88, 1, 999);
        String description = config == null ? "Contenuti di ShadowCustomizer" : config.getString("pack.description", "Contenuti di ShadowCustomizer");

        File dataFolder = this.core.configs().dataFolder();
        File target = new File(dataFolder, "pack");
        File textures = new File(dataFolder, "textures");
        File modelFiles = new File(dataFolder, "model-files");

        // With 3 definition problems and 2 from the last generation, subList(3, 5) is cleared,
        // leaving the 3.
        this.problems.subList(this.definitionProblems, this.problems.size()).clear();
        File basePack = basePack(config);
        Map<String, Integer> blockStates = collectBlockStates();

        warnAboutMissingModels();

        PackBuilder builder = new PackBuilder(format, namespace, description);
        PackBuilder.Report report = builder.build(target, new PackBuilder.Input(PackBuilder.ordered(this.models.values()), blockStates, textures, basePack, modelFiles));
        this.lastReport = report;

        // Restarts only a server that is already running. PackServer.start stops the old instance
        // first.
        if (this.server.running()) {
            startServer();
        }
        return report;
    }

    private File basePack(ConfigFile config) {
        String path = config == null ? "" : config.getString("pack.base", "");
        // A blank or missing pack.base means no base pack.
        if (path == null || path.isBlank()) {
            return null;
        }
        // When the license feature check returns false, the build goes ahead without a base pack.
        if (!this.core.license().feature("La fusione con un pacchetto di risorse gia' esistente", this.core.license().limits().merge())) {
            return null;
        }

        File file = new File(path);
        if (!file.isAbsolute()) {
            // Relative paths are resolved against the data folder.
            file = new File(this.core.configs().dataFolder(), path);
        }
        if (!file.isDirectory()) {
            this.problems.add("pack.base: '" + path + "' non e' una cartella. Deve puntare alla cartella scompattata del tuo pacchetto, quella che contiene pack.mcmeta.");
            return null;
        }

        // The output folder is wiped on every build, so a base pack inside it would be deleted.
        File target = new File(this.core.configs().dataFolder(), "pack");
        try {
            String basePath = file.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Canonical paths stop ".." or links from slipping past this check. The separator
            // keeps a sibling folder such as "pack2" from counting as inside "pack".
            if (basePath.equals(targetPath) || basePath.startsWith(targetPath + File.separator)) {
                this.problems.add("pack.base punta dentro alla cartella 'pack/', che viene svuotata a ogni generazione. Sposta il tuo pacchetto altrove: cosi' com'e' verrebbe cancellato.");
                return null;
            }
        } catch (IOException unreadable) {
            this.problems.add("pack.base: non riesco a risolvere il percorso '" + path + "'.");
            return null;
        }
        return file;
    }

    private Map<String, Integer> collectBlockStates() {
        Map<String, Integer> out = PackBuilder.states();
        if (!this.bridge.available()) {
            return out;
        }
        // Only ids that are also defined models are kept, and a negative state skips the id.
        for (String id : this.bridge.blockIds()) {
            if (!this.models.containsKey(id)) {
                continue;
            }
            int state = this.bridge.blockStateOf(id);
            if (state >= 0) {
                out.put(id, state);
            }
        }
        return out;
    }

    private void warnAboutMissingModels() {
        if (!this.bridge.available()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String id : this.bridge.itemIds()) {
            String model = this.bridge.itemModelOf(id);
            // Items without a declared model are not reported.
            if (model == null || model.isEmpty()) {
                continue;
            }
            if (!this.models.containsKey(id)) {
                missing.add(id);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // All missing ids are joined into a single problem entry.
        this.problems.add("Questi item dichiarano un modello ma non hanno nessuna definizione in models/: " + String.join(", ", missing)
                + ". In gioco si vedranno come il materiale di cui sono fatti.");
    }

    public boolean startServer() {
        ConfigFile config = this.core.configs().main();
        // The server stays off unless server.enabled is true.
        if (config == null || !config.getBool("server.enabled", false)) {
            return false;
        }
        if (!this.core.license().feature("Il server integrato che consegna il pacchetto", this.core.license().limits().builtInServer())) {
            return false;
        }
        // The zip beside the data folder is served. If it does not exist, PackServer.start refuses
        // and returns false.
        File zip = new File(this.core.configs().dataFolder(), "pack.zip");
        return this.server.start(config.getString("server.bind", ""), config.getInt("server.port", 8123, 1, 65535), config.getString("server.public-address", ""), zip);
    }

    public void send(Player player) {
        // Without a report or with an empty hash, nothing is sent.
        if (this.lastReport == null || this.lastReport.sha1().isEmpty()) {
            return;
        }
        String url = url();
        if (url.isBlank()) {
            return;
        }
        try {
            // Throwable is caught, so a failure here only logs a warning and does not reach the
            // caller.
            player.setResourcePack(url, this.lastReport.sha1());
        } catch (Throwable refused) {
            this.core.log().warning("Non sono riuscito a mandare il pacchetto a " + player.getName() + ": " + refused.getMessage());
        }
    }

    public String url() {
        ConfigFile config = this.core.configs().main();
        String manual = config == null ? "" : config.getString("pack.url", "");
        if (manual != null && !manual.isBlank()) {
            // A configured pack.url wins over the server address. That address is empty while the
            // server is off, which makes send return early.
            return manual.trim();
        }
        return this.server.address();
    }

    public boolean canSend() {
        // Checks the same conditions that send requires before it does anything.
        return this.lastReport != null && !this.lastReport.sha1().isEmpty() && !url().isBlank();
    }

    public void stop() {
        this.server.stop();
    }
}
