package net.lorletix.customizer.core.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/**
 * Apre i file di configurazione, li completa con ciò che manca dal jar e
 * raccoglie i problemi incontrati.
 */
public final class ConfigService {

    /** File generati alla prima partenza, con la loro cartella relativa. */
    private static final String[] BUNDLED = {
            "config.yml",
            "lang/it_IT.yml",
            "items/esempi.yml",
            "mobs/esempi.yml",
            "blocks/esempi.yml"
    };

    /** Cartelle di cui si caricano tutti i .yml. */
    private static final String[] SCANNED = {
            "lang",
            "items",
            "mobs",
            "blocks",
            "recipes"
    };

    private final Plugin plugin;
    private final File dataFolder;
    private final Map<String, ConfigFile> files = new LinkedHashMap<>();
    private final List<String> problems = new ArrayList<>();
    private final List<String> appended = new ArrayList<>();

    public ConfigService(Plugin plugin) {
        this.plugin = plugin;
        this.dataFolder = plugin.getDataFolder();
    }

    /**
     * Genera i file mancanti, poi li apre tutti. Gli errori di file finiscono
     * in {@link #problems()} cosi' l'avvio li mostra tutti insieme.
     */
    public void load() {
        problems.clear();
        appended.clear();
        files.clear();

        if (!dataFolder.exists() && !dataFolder.mkdirs()) {
            problems.add("Non si riesce a creare la cartella del plugin: " + dataFolder);
            return;
        }

        for (String name : BUNDLED) {
            extractIfMissing(name);
        }
        // Dopo l'estrazione: i lang obsoleti vanno in backup/, il config
        // principale non viene sostituito ma riceve le sezioni che mancavano.
        for (String name : BUNDLED) {
            refreshIfOutdated(name);
        }
        appendNewSections("config.yml");
        for (String name : BUNDLED) {
            File file = new File(dataFolder, name);
            if (file.exists()) {
                files.put(name, new ConfigFile(name, file));
            }
        }
        for (String folder : SCANNED) {
            loadFolder(folder);
        }
        for (ConfigFile file : files.values()) {
            problems.addAll(file.problems());
        }
    }

    /**
     * Carica TUTTI i .yml della cartella, compresi quelli che l'utente ha
     * creato lui.
     */
    private void loadFolder(String folder) {
        File dir = new File(dataFolder, folder);
        File[] children = dir.listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (children == null) return;
        for (File child : children) {
            String id = folder + "/" + child.getName();
            // computeIfAbsent: ciò che è già stato aperto NON va riletto da capo.
            files.computeIfAbsent(id, key -> new ConfigFile(key, child));
        }
    }

    /**
     * Se nel jar c'è un lang con una versione più recente, si mette da parte
     * quello vecchio in <code>backup/</code> e si estrae il nuovo al suo posto.
     *
     * <p>Funziona solo con <code>config-version</code> dentro al file: senza,
     * la versione vale 0.</p>
     */
    private void refreshIfOutdated(String name) {
        if (!name.startsWith("lang/")) return;

        File target = new File(dataFolder, name);
        if (!target.exists()) return;

        int bundled = versionOfResource(name);
        int onDisk = versionOfFile(target);
        if (bundled <= onDisk) return;

        File backup = new File(new File(dataFolder, "backup"), name);
        File parent = backup.getParentFile();
        try {
            if (parent != null) Files.createDirectories(parent.toPath());
            Files.deleteIfExists(backup.toPath());
            Files.move(target.toPath(), backup.toPath());
        } catch (IOException failed) {
            // Nessuna sostituzione silenziosa: se non si riesce a mettere
            // da parte il file, la versione vecchia resta dov'è e lo si dice.
            problems.add("Non si riesce a mettere da parte " + name + ": " + failed.getMessage());
            return;
        }
        extractIfMissing(name);
        plugin.getLogger().info("Aggiornato " + name + " (v" + onDisk + " -> v" + bundled
                + "). Il file di prima e' in backup/" + name + ": se ci avevi scritto dentro, "
                + "le tue modifiche sono li'.");
    }

    /**
     * Accoda al <code>config.yml</code> già esistente le sezioni di livello
     * alto del jar che nel file non ci sono ancora.
     *
     * <p>Si lavora sul testo, così ogni sezione arriva con i suoi commenti.
     * Il resto del file resta com'è.</p>
     */
    private void appendNewSections(String name) {
        File target = new File(dataFolder, name);
        if (!target.isFile()) return;

        String bundled = readResource(name);
        if (bundled == null) return;

        String current;
        try {
            current = Files.readString(target.toPath(), StandardCharsets.UTF_8);
        } catch (IOException unreadable) {
            problems.add("Non si riesce a leggere " + name + ": " + unreadable.getMessage());
            return;
        }

        Set<String> present = topLevelKeys(current);
        Map<String, String> blocks = topLevelBlocks(bundled);

        StringBuilder addition = new StringBuilder();
        List<String> added = new ArrayList<>();
        for (Map.Entry<String, String> entry : blocks.entrySet()) {
            // Mai cancellare o sostituire: solo ciò che QUI manca del tutto.
            if (present.contains(entry.getKey())) continue;
            // Il config-version non si accoda.
            if (entry.getKey().equals("config-version")) continue;
            addition.append('\n').append(entry.getValue());
            added.add(entry.getKey());
        }
        if (added.isEmpty()) return;

        try {
            String separator = current.endsWith("\n") ? "" : "\n";
            Files.writeString(target.toPath(),
                    current + separator + "\n"
                            + "# ---------------------------------------------------------------------\n"
                            + "#  Sezioni aggiunte da una versione piu' recente del plugin.\n"
                            + "#  Il resto del file non e' stato toccato.\n"
                            + "# ---------------------------------------------------------------------\n"
                            + addition,
                    StandardCharsets.UTF_8);
            appended.addAll(added);
            plugin.getLogger().info("A " + name + " sono state accodate "
                    + added.size() + " sezioni nuove (" + String.join(", ", added)
                    + "). Il resto e' intatto.");
        } catch (IOException unwritable) {
            problems.add("Non si riesce ad accodare le sezioni nuove a "
                    + name + ": " + unwritable.getMessage());
        }
    }

    /** Chiavi di livello alto di un testo YAML: nessuna indentazione, nessun "-". */
    private static Set<String> topLevelKeys(String text) {
        Set<String> keys = new LinkedHashSet<>();
        for (String line : text.split("\\r?\\n")) {
            if (line.isEmpty() || Character.isWhitespace(line.charAt(0))
                    || line.startsWith("#") || line.startsWith("-")) continue;
            int colon = line.indexOf(':');
            if (colon > 0) keys.add(line.substring(0, colon).trim());
        }
        return keys;
    }

    /**
     * Spezza un YAML in blocchi di livello alto conservando l'indentazione
     * intatta: la spiegazione scritta sopra a una sezione ci va DENTRO, così
     * quando il blocco entra nel tuo file arriva già commentato.
     */
    private static Map<String, String> topLevelBlocks(String text) {
        Map<String, String> blocks = new LinkedHashMap<>();
        String[] lines = text.split("\\r?\\n");

        StringBuilder pendingComments = new StringBuilder();
        String currentKey = null;
        StringBuilder currentBlock = new StringBuilder();

        for (String line : lines) {
            boolean topLevel = !line.isEmpty()
                    && !Character.isWhitespace(line.charAt(0))
                    && !line.startsWith("#")
                    && !line.startsWith("-")
                    && line.indexOf(':') > 0;

            if (topLevel) {
                if (currentKey != null) blocks.put(currentKey, currentBlock.toString());
                currentKey = line.substring(0, line.indexOf(':')).trim();
                currentBlock = new StringBuilder(pendingComments).append(line).append('\n');
                pendingComments.setLength(0);
                continue;
            }

            boolean commentOrBlank = line.isBlank() || line.stripLeading().startsWith("#");
            if (currentKey == null) {
                if (commentOrBlank) pendingComments.append(line).append('\n');
            } else if (commentOrBlank) {
                // Non si sa ancora se il commento apparterrà al blocco o al
                // PROSSIMO: si tiene da parte e si decide alla prossima riga.
                pendingComments.append(line).append('\n');
            } else {
                // I vuoti e i commenti accumulati in mezzo al blocco vanno
                // DENTRO a quel blocco, non perduti.
                if (!pendingComments.isEmpty()) {
                    currentBlock.append(pendingComments);
                    pendingComments.setLength(0);
                }
                currentBlock.append(line).append('\n');
            }
        }
        if (currentKey != null) blocks.put(currentKey, currentBlock.toString());
        return blocks;
    }

    private String readResource(String name) {
        try (var in = plugin.getResource(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException unreadable) {
            return null;
        }
    }

    private int versionOfResource(String name) {
        String text = readResource(name);
        return text == null ? 0 : versionOf(text);
    }

    private int versionOfFile(File file) {
        try {
            return versionOf(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException unreadable) {
            return 0; // illeggibile = si sostituisce col jar
        }
    }

    /** Il valore di <code>config-version</code> tra le prime righe, o 0 se non c'è. */
    private static int versionOf(String text) {
        for (String line : text.split("\\r?\\n", 80)) {
            String trimmed = line.trim();
            if (!trimmed.startsWith("config-version:")) continue;
            try {
                return Integer.parseInt(trimmed.substring("config-version:".length()).trim());
            } catch (NumberFormatException notANumber) {
                return 0;
            }
        }
        return 0;
    }

    private void extractIfMissing(String name) {
        File target = new File(dataFolder, name);
        if (target.exists()) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            problems.add("Non si riesce a creare la cartella " + parent);
            return;
        }
        try (InputStream in = plugin.getResource(name)) {
            if (in == null) {
                problems.add("Risorsa mancante dentro al jar: " + name);
                return;
            }
            try (OutputStream out = Files.newOutputStream(target.toPath())) {
                in.transferTo(out);
            }
        } catch (IOException unwritable) {
            problems.add("Non si riesce a scrivere " + name + ": " + unwritable.getMessage());
        }
    }

    /* -------------------------------------------------------------- uso */

    public ConfigFile main() {
        return get("config.yml");
    }

    /**
     * La sezione <code>menus.&lt;name&gt;</code> del config.yml, o null se non
     * c'è: ogni menu ha la sua disposizione nel codice.
     */
    public ConfigurationSection menu(String name) {
        ConfigFile main = main();
        return main == null ? null : main.section("menus." + name);
    }

    public ConfigFile get(String id) {
        return files.get(id);
    }

    /** Tutti i file sotto una cartella, es. <code>models</code>. */
    public List<ConfigFile> inFolder(String folder) {
        List<ConfigFile> result = new ArrayList<>();
        String prefix = folder + "/";
        for (Map.Entry<String, ConfigFile> entry : files.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                result.add(entry.getValue());
            }
        }
        result.sort((a, b) -> a.id().compareToIgnoreCase(b.id()));
        return result;
    }

    public List<String> problems() {
        Set<String> all = new LinkedHashSet<>(problems);
        files.values().forEach(file -> all.addAll(file.problems()));
        return List.copyOf(all);
    }

    /** Sezioni nuove accodate quest'avvio ai file esistenti: da dire all'utente. */
    public List<String> appendedSections() {
        return appended;
    }

    public File dataFolder() {
        return dataFolder;
    }

    public File folder(String name) {
        File dir = new File(dataFolder, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Apre (e registra) un file su richiesta, se non è già aperto. */
    public ConfigFile open(String name) {
        ConfigFile known = files.get(name);
        if (known != null) {
            return known;
        }
        ConfigFile opened = new ConfigFile(name, new File(dataFolder, name));
        files.put(name, opened);
        return opened;
    }

    /**
     * Registra con l'id dato un file che può trovarsi anche fuori dalla
     * cartella del plugin.
     */
    public ConfigFile adopt(String id, File file) {
        ConfigFile config = new ConfigFile(id, file);
        files.put(id, config);
        return config;
    }
}
