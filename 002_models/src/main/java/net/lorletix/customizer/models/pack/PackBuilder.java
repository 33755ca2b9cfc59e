/*
 * Builds a resource pack folder and its zip. build() wipes the target and copies an optional base
 * pack into it. It then writes or merges pack.mcmeta, copies textures, writes each safe model with
 * its items/ definition and writes the note block blockstates. Finally it zips the folder and
 * hashes the zip. The base copy has to come first because the later steps read files already in
 * the target and merge with them. Conflicts and warnings are two lists passed through every step
 * and frozen into the Report.
 */
package net.lorletix.customizer.models.pack;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Scrive il pacchetto risorse, fondendolo con un pacchetto di base se c'e', e lo comprime
 * in uno zip.
 *
 * <p>Due posti dove serve attenzione:
 * <ul>
 *   <li>i tasti del {@code note_block.json}, quando il pacchetto non e' vuoto;</li>
 *   <li>un {@code .json} del modello che c'e' gia', che viene fuso col nostro.</li>
 * </ul>
 */
public final class PackBuilder {

    /**
     * Written into pack.mcmeta and also forced over whatever value the base pack declared.
     */
    private final int packFormat;
    /**
     * Used both for the assets/<namespace>/ paths and to qualify model references such as
     * "<namespace>:item/<id>".
     */
    private final String namespace;
    private final String description;

    public PackBuilder(int packFormat, String namespace, String description) {
        this.packFormat = packFormat;
        this.namespace = namespace;
        this.description = description;
    }

    /**
     * Counts and messages from a single build; clean() is true only when both message lists are
     * empty.
     */
    public record Report(
            int models,
            int blocks,
            int textures,
            int copiedFromBase,
            List<String> conflicts,
            List<String> warnings,
            File folder,
            File zip,
            String sha1
    ) {
        /**
         * Copies the lists so the Report does not change if the builder's working lists are
         * modified afterwards.
         */
        public Report {
            conflicts = List.copyOf(conflicts);
            warnings = List.copyOf(warnings);
        }

        public boolean clean() {
            return conflicts.isEmpty() && warnings.isEmpty();
        }
    }

    /**
     * @param models      i modelli da scrivere
     * @param blockStates id → stato del note block
     * @param textures    cartella il cui contenuto diventa {@code assets/<ns>/textures/}
     * @param basePack    pacchetto già esistente da fondere dentro (può essere {@code null})
     * @param modelFiles  cartella dei JSON dei modelli che usano {@code file}
     */
    public record Input(Collection<ModelDefinition> models, Map<String, Integer> blockStates, File textures, File basePack, File modelFiles) {
    }

    public Report build(File target, Input input) throws IOException {
        List<String> conflicts = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // The target is emptied so files from a previous build cannot survive into the new pack;
        // the base pack is copied afterwards onto an empty folder.
        wipe(target);
        Files.createDirectories(target.toPath());

        int copied = 0;
        // Runs before every writer because writeMcmeta, writeMerged and respectExistingBlockStates
        // all look for files already in the target and merge with them.
        if (input.basePack() != null) copied = copyBase(input.basePack(), target, warnings);

        writeMcmeta(target, input.basePack() != null, conflicts);

        int textures = copyTextures(target, input.textures());

        int models = 0;
        for (ModelDefinition model : input.models()) {
            warnings.addAll(model.problems());
            // Problems are recorded for every model, but a model whose texture or file path leaves
            // its folder is skipped entirely: it is neither written, counted nor texture-checked.
            if (!model.safe()) continue;
            // Only models that writeModel actually wrote are counted; a missing source file
            // becomes a conflict instead.
            if (writeModel(target, model, input, conflicts)) models++;
            checkTexture(model, input.textures(), warnings);
        }

        int blocks = writeBlockStates(target, input.blockStates(), conflicts, warnings);

        // The zip sits next to the folder, so a target named "pack" gives "pack.zip" in the same
        // parent directory.
        File zip = new File(target.getParentFile(), target.getName() + ".zip");
        zip(target, zip);

        String sha1 = sha1(zip);
        return new Report(models, blocks, textures, copied, conflicts, warnings, target, zip, sha1);
    }

    private void writeMcmeta(File target, boolean merging, List<String> conflicts) throws IOException {
        File file = new File(target, "pack.mcmeta");

        Map<String, Object> pack = Json.object();
        pack.put("pack_format", packFormat);
        pack.put("description", description);

        Map<String, Object> json = Json.object();
        json.put("pack", pack);

        // merging is true only when a base pack was given, and isFile() then confirms the base
        // really contained a pack.mcmeta.
        if (merging && file.isFile()) {
            try {
                Map<String, Object> existing = Json.parseObject(Files.readString(file.toPath()));

                // Avvisa se il pacchetto di base dichiara un pack_format piu' vecchio.
                Object existingPack = existing.get("pack");
                if (existingPack instanceof Map<?, ?> map) {
                    Object format = map.get("pack_format");
                    if (format instanceof Number number && number.intValue() < packFormat) {
                        conflicts.add("pack.mcmeta: il tuo pack_format e' " + number.intValue()
                                + ", questa versione di Minecraft ne vuole " + packFormat
                                + ". L'ho alzato: se il tuo pacchetto era per una versione precedente, controlla che si veda ancora bene.");
                    }
                }

                Map<String, Object> merged = Json.merge(existing, json, "pack.mcmeta", conflicts);
                // After the merge, pack_format is overwritten with ours however the merge resolved
                // it. A base value of 10 with packFormat 46 ends as 46 with a conflict, and a base
                // value above packFormat is also replaced, with no message.
                if (merged.get("pack") instanceof Map<?, ?> mergedPack) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> writable = (Map<String, Object>) mergedPack;
                    writable.put("pack_format", packFormat);
                }
                write(file, Json.write(merged));
                return;
            } catch (RuntimeException unreadable) {
                warn(conflicts, "pack.mcmeta del tuo pacchetto non e' JSON valido (" + unreadable.getMessage() + "). L'ho riscritto.");
            }
        }
        write(file, Json.write(json));
    }

    /**
     * File-based models are copied verbatim over any base copy, while generated ones are merged
     * with it. Returns false only when the source file is missing, and in that case no items/
     * definition is written either.
     */
    private boolean writeModel(File target, ModelDefinition model, Input input, List<String> conflicts) throws IOException {
        File modelFile = new File(target, model.modelPath(namespace));

        if (model.usesFile()) {
            File source = new File(input.modelFiles(), model.file());
            if (!source.isFile()) {
                conflicts.add(model.id() + ": il file '" + model.file() + "' non c'e' dentro a model-files/. Il modello non e' stato scritto.");
                return false;
            }
            Files.createDirectories(modelFile.toPath().getParent());
            Files.copy(source.toPath(), modelFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Map<String, Object> json = model.modelJson(namespace);
            writeMerged(modelFile, json, model.modelPath(namespace), conflicts);
        }

        // La scheda in items/ viene sempre scritta, fusa con quella che c'era gia'.
        writeMerged(new File(target, model.definitionPath(namespace)), model.itemDefinitionJson(namespace), model.definitionPath(namespace), conflicts);
        return true;
    }

    /**
     * Each file keeps its relative path, so <textures>/item/ruby.png lands at
     * assets/<namespace>/textures/item/ruby.png, replacing any base copy. Only files are counted.
     */
    private int copyTextures(File target, File textures) throws IOException {
        if (textures == null || !textures.isDirectory()) return 0;

        Path from = textures.toPath();
        Path to = new File(target, "assets/" + namespace + "/textures").toPath();
        int count = 0;

        try (Stream<Path> walk = Files.walk(from)) {
            for (Path path : walk.toList()) {
                if (Files.isDirectory(path)) continue;
                Path destination = to.resolve(from.relativize(path).toString());
                Files.createDirectories(destination.getParent());
                Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
                count++;
            }
        }
        return count;
    }

    /** Avvisa se manca la texture che il modello si aspetta. */
    private void checkTexture(ModelDefinition model, File textures, List<String> warnings) {
        if (model.usesFile()) return;

        // Senza la cartella delle texture non c'e' nulla da verificare.
        if (textures == null || !textures.isDirectory()) return;

        // Mirrors ModelDefinition.texturePath: a texture "myns:item/ruby" is checked as
        // item/ruby.png, and a model with no texture expects item/<id>.png. The check looks in the
        // source textures folder, not the built pack.
        String name = model.hasTexture() ? model.texture() : "item/" + model.id();
        int colon = name.indexOf(':');
        if (colon >= 0) name = name.substring(colon + 1);

        if (!new File(textures, name + ".png").isFile()) {
            warnings.add(model.id() + ": manca la texture 'textures/" + name + ".png'. In gioco si vedra' viola e nero.");
        }
    }

    /**
     * Scrive i tasti del {@code note_block.json}.
     *
     * <p>Se il pacchetto di base aveva gia' un file, si tengono i suoi tasti personalizzati
     * e si aggiungono i nostri.
     */
    private int writeBlockStates(File target, Map<String, Integer> blockStates, List<String> conflicts, List<String> warnings) throws IOException {
        // With nothing to place, any note_block.json copied from the base pack is left exactly as
        // it was.
        if (blockStates.isEmpty()) return 0;

        Map<String, String> models = new LinkedHashMap<>();
        // Every variant starts on the vanilla model so the written file covers all states, not
        // only the ones assigned here.
        for (String key : NoteBlockStates.allVariantKeys()) models.put(key, "minecraft:block/note_block");

        int written = 0;
        List<Map.Entry<String, Integer>> ordered = new ArrayList<>(blockStates.entrySet());
        // Sorted by state index so warnings are reported in index order; if two ids share an
        // index, the last one put overwrites the other.
        ordered.sort(Comparator.comparingInt(Map.Entry::getValue));

        for (Map.Entry<String, Integer> entry : ordered) {
            int index = entry.getValue();
            // Valid indices run from 0 to TOTAL - 1; anything else is reported and skipped without
            // counting.
            if (index < 0 || index >= NoteBlockStates.TOTAL) {
                warnings.add(entry.getKey() + ": lo stato " + index + " non esiste. Il blocco non e' stato messo nel pacchetto.");
                continue;
            }
            String model = namespace + ":item/" + entry.getKey();
            // The index's keys with false and with true both get the same model.
            models.put(NoteBlockStates.variantKey(index, false), model);
            models.put(NoteBlockStates.variantKey(index, true), model);
            written++;
        }

        String path = "assets/minecraft/blockstates/note_block.json";
        File file = new File(target, path);
        // Must run before the variants are built so that the base pack's custom keys can replace
        // ours in the map.
        respectExistingBlockStates(file, models, path, conflicts);

        Map<String, Object> variants = Json.object();
        for (Map.Entry<String, String> entry : models.entrySet()) {
            Map<String, Object> variant = Json.object();
            variant.put("model", entry.getValue());
            variants.put(entry.getKey(), variant);
        }

        Map<String, Object> json = Json.object();
        json.put("variants", variants);

        Files.createDirectories(file.toPath().getParent());
        write(file, Json.write(json));
        return written;
    }

    /**
     * Tiene i tasti personalizzati gia' scritti nel pacchetto di base; se uno e' conteso
     * con uno dei nostri, vince il loro e si segnala il conflitto.
     */
    private void respectExistingBlockStates(File file, Map<String, String> models, String path, List<String> conflicts) {
        // Three outcomes per base key. A vanilla model is ignored, so ours stays. A key we don't
        // have is kept. A custom model on a key we also use wins over ours, with a conflict unless
        // the two match or ours is vanilla.
        if (!file.isFile()) return;

        Map<String, Object> existing;
        try {
            existing = Json.parseObject(Files.readString(file.toPath()));
        } catch (RuntimeException | IOException unreadable) {
            conflicts.add(path + ": c'era gia' un file e non si riesce a leggerlo (" + unreadable.getMessage() + "). L'ho riscritto per intero.");
            return;
        }

        Object variants = existing.get("variants");
        if (!(variants instanceof Map<?, ?> map)) return;

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            String theirs = modelOf(entry.getValue());
            if (theirs == null) continue;

            // Un tasto che dichiara minecraft:block/note_block e' uno stato libero:
            // non e' di nessuno e lo possiamo usare noi.
            if (theirs.equals("minecraft:block/note_block")) continue;

            String ours = models.get(key);
            if (ours == null) {
                // Tasto che non conosciamo: si tiene il loro.
                models.put(key, theirs);
                continue;
            }

            // Stesso modello, o il nostro e' lo stato libero: si tiene il loro senza avvisare.
            if (ours.equals(theirs) || ours.equals("minecraft:block/note_block")) {
                models.put(key, theirs);
                continue;
            }

            // Due blocchi personalizzati sullo stesso tasto si disegnano a vicenda: si cede a
            // chi c'era prima e si fa sapere cosa si e' perso.
            models.put(key, theirs);
            conflicts.add(path + " [" + key + "]: quello stato era gia' preso da '" + theirs
                    + "'. Ho tenuto quello e lasciato fuori il nostro '" + ours + "': due blocchi personalizzati sullo stesso stato si disegnano a vicenda.");
        }
    }

    /**
     * A variant may be a single object or a list of alternatives; for a list only the first
     * element's model is considered.
     */
    private static String modelOf(Object variant) {
        if (variant instanceof Map<?, ?> object && object.get("model") != null) return String.valueOf(object.get("model"));
        if (variant instanceof List<?> list && !list.isEmpty()) return modelOf(list.get(0));
        return null;
    }

    /**
     * Merges with whatever file is already there, whether it came from the base pack or an earlier
     * write in this build. A parse failure records a conflict and overwrites, while IOException
     * propagates.
     */
    private void writeMerged(File file, Map<String, Object> json, String path, List<String> conflicts) throws IOException {
        Files.createDirectories(file.toPath().getParent());

        if (file.isFile()) {
            try {
                Map<String, Object> existing = Json.parseObject(Files.readString(file.toPath()));
                write(file, Json.write(Json.merge(existing, json, path, conflicts)));
                return;
            } catch (RuntimeException unreadable) {
                conflicts.add(path + ": c'era gia' un file e non e' JSON valido (" + unreadable.getMessage() + "). L'ho riscritto.");
            }
        }
        write(file, Json.write(json));
    }

    /** Copia il pacchetto di base nella cartella. Niente merge JSON: i file vengono copiati cosi' come sono. */
    private int copyBase(File base, File target, List<String> warnings) throws IOException {
        if (!base.isDirectory()) {
            warnings.add("Il pacchetto di base '" + base.getAbsolutePath() + "' non e' una cartella. La fusione non e' stata fatta.");
            return 0;
        }

        int count = 0;
        Path from = base.toPath();
        Path to = target.toPath();

        try (Stream<Path> walk = Files.walk(from)) {
            for (Path path : walk.toList()) {
                Path relative = from.relativize(path);
                Path destination = to.resolve(relative.toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(destination);
                    continue;
                }
                Files.createDirectories(destination.getParent());
                Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
                count++;
            }
        }
        return count;
    }

    /** Zip in ordine alfabetico, così lo sha1 non cambia se non cambia nulla. */
    public static void zip(File folder, File zip) throws IOException {
        Path root = folder.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            // Sorted by full path string so entry order is identical across runs for the same
            // content.
            files = walk.filter(Files::isRegularFile)
                    .sorted(Comparator.comparing(Path::toString))
                    .toList();
        }

        Files.deleteIfExists(zip.toPath());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (Path file : files) {
                // Backslashes are replaced so entry names always use forward slashes, whatever the
                // host's separator.
                String name = root.relativize(file).toString().replace('\\', '/');
                ZipEntry entry = new ZipEntry(name);

                // Data fissa, altrimenti ogni rigenerazione cambia l'hash
                // anche a pacchetto identico.
                entry.setTime(946684800000L);
                out.putNextEntry(entry);
                Files.copy(file, out);
                out.closeEntry();
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high half first. Masking handles negative bytes:
     * (byte) 0xF3 shifts to -1, and & 0xF turns that into 15, giving "f3".
     */
    public static String sha1(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = Files.readAllBytes(file.toPath());
            StringBuilder out = new StringBuilder(40);
            for (byte b : digest.digest(bytes)) {
                out.append(Character.forDigit((b >> 4) & 0xF, 16));
                out.append(Character.forDigit(b & 0xF, 16));
            }
            return out.toString();
        } catch (Exception impossible) {
            return "";
        }
    }

    private static void write(File file, String content) throws IOException {
        Files.createDirectories(file.toPath().getParent());
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }

    private static void warn(List<String> into, String message) {
        into.add(message);
    }

    /**
     * Reverse order puts children before their parents, so each directory is already empty when it
     * is deleted. The folder itself goes too, and build() recreates it.
     */
    private static void wipe(File folder) throws IOException {
        if (!folder.exists()) return;
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }

    /**
     * Returns a new list sorted by id; the given collection is not changed.
     */
    public static List<ModelDefinition> ordered(Collection<ModelDefinition> models) {
        List<ModelDefinition> out = new ArrayList<>(models);
        out.sort(Comparator.comparing(ModelDefinition::id));
        return out;
    }

    /**
     * A fresh insertion-ordered map for collecting id-to-state pairs for Input.
     */
    public static Map<String, Integer> states() {
        return new LinkedHashMap<>();
    }
}
