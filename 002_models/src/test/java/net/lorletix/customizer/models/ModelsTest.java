/*
 * Drives the models plugin end to end through a TestServer built on a temporary folder: each test
 * writes extra files into the data folder, issues console or player command lines as text and
 * asserts on the captured output and on the files left behind. Pack tests open the generated zip
 * with the helpers at the bottom and check its JSON and bytes; the tier tests depend on the free
 * tier's cap of 25 models and on the messages LicenseService.feature logs when a gated feature is
 * refused. Files written mid-test take effect only after a reload command or a fresh generation,
 * so tests that change config run scmodels reload before the commands that depend on it.
 */
package net.lorletix.customizer.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ShadowCustomizerModels through the host: start, pack generation, serving and sending, status, reload, licence, help. */
class ModelsTest {

    /**
     * JUnit gives each test method its own empty folder, so the plugin's data folder and pack.zip
     * never carry over between tests.
     */
    @TempDir
    Path dir;

    /** The banner names tier, ShadowCustomizer and models, and the pack is generated at start unless turned off. */
    @Test
    void startPrintsBannerAndGenerates() {
        // Two servers run in this test, so each gets its own subfolder; the second would otherwise
        // find the first one's pack.zip and the absence check at the end would fail.
        try (TestServer s = new TestServer(dir.resolve("on"))) {
            List<String> start = s.host.startup();
            assertTrue(start.contains("[ShadowCustomizerModels] INFO: | Licenza      FREE"), start::toString);
            assertTrue(start.contains("[ShadowCustomizerModels] INFO: | Customizer   1.0.0"));
            assertTrue(start.contains("[ShadowCustomizerModels] INFO: | Modelli      3"));
            // The generation line is searched in the joined log rather than matched as a whole
            // line, because the test only fixes its beginning.
            assertTrue(String.join("\n", start).contains("Pacchetto generato: 3 modelli, 1 blocchi"));
            assertTrue(Files.isRegularFile(s.data("pack.zip")));
        }
        // The extra arguments are path and content pairs written into the data folder; here
        // config.yml turns off pack.generate-on-start.
        try (TestServer s = new TestServer(dir.resolve("off"), "config.yml", "pack:\n  generate-on-start: false\n")) {
            assertFalse(String.join("\n", s.host.startup()).contains("Pacchetto generato"));
            assertFalse(Files.exists(s.data("pack.zip")));
            // With no generation at start, status has no pack to describe and says so.
            assertTrue(s.text("scmodels status").contains("[console] Pacchetto: non ancora generato"));
        }
    }

    /** Jobs 45, 46, 49 with ShadowCustomizerModels alone: it stays on, says ShadowCustomizer is absent and builds nothing. */
    @Test
    void withoutCustomizerNothingIsGenerated() {
        // The false argument is the setup this test describes as running without ShadowCustomizer.
        try (TestServer s = new TestServer(dir, false)) {
            assertTrue(s.host.startup().contains("[ShadowCustomizerModels] INFO: | Customizer   ASSENTE"));
            String out = s.text("scmodels generate", "scmodels status");
            assertTrue(out.contains("[console] ShadowCustomizer non c'e': senza i suoi item e blocchi"), out);
            assertTrue(out.contains("[console] ShadowCustomizer: assente"));
            assertFalse(out.contains("Genero il pacchetto"));
            assertFalse(Files.exists(s.data("pack.zip")));
        }
    }

    /**
     * The zip holds pack.mcmeta, each model and its item definition, the textures, a copied model file, and the
     * note_block.json variant of the very state ShadowCustomizer placed; the report gives counts and the zip's SHA-1,
     * which does not change when nothing changed.
     */
    @Test
    void generateBuildsPackZip() throws Exception {
        // The default content gives 3 models; models/extra.yml adds scudo, loaded from a file in
        // model-files/, so 3 + 1 = 4 models are expected below.
        try (TestServer s = new TestServer(dir, "models/extra.yml", "scudo:\n  file: scudo.json\n",
                "model-files/scudo.json", "{\"parent\": \"minecraft:item/generated\"}\n")) {
            // Only this texture is created, and its bytes are kept to compare later with the copy
            // inside the zip.
            byte[] png = png(s.data("textures/item/bacchetta_tempesta.png"));
            String placed = s.text("join Steve op", "as Steve scus block give lampada_runica", "place Steve 0 64 0", "block 0 64 0");
            assertTrue(placed.contains("minecraft:note_block["), placed);
            // The last bracket pair of the block description holds the note block properties, in
            // the same form as a variant key in note_block.json, so the state ShadowCustomizer
            // placed can be looked up directly in the generated variants.
            String state = placed.substring(placed.lastIndexOf('[') + 1, placed.lastIndexOf(']'));

            String out = s.text("scmodels generate");
            Path zip = s.data("pack.zip");
            assertTrue(out.contains("[console] Pacchetto pronto: 4 modelli, 1 blocchi, 1 texture."), out);
            // The expected size is whole kB by integer division, so a 2047-byte zip reads as 1 kB.
            assertTrue(out.contains("[console] File: pack.zip (" + Files.size(zip) / 1024 + " kB)"));
            assertTrue(out.contains("[console] SHA-1: " + sha1(zip)));

            Map<String, byte[]> entries = entries(zip);
            JsonObject meta = json(entries, "pack.mcmeta").getAsJsonObject("pack");
            assertEquals(88, meta.get("pack_format").getAsInt());
            assertEquals("Contenuti di ShadowCustomizer", meta.get("description").getAsString());
            JsonObject lama = json(entries, "assets/shadow/models/item/lama_del_lupo.json");
            assertEquals("minecraft:item/handheld", lama.get("parent").getAsString());
            assertEquals("shadow:item/lama_del_lupo", lama.getAsJsonObject("textures").get("layer0").getAsString());
            assertEquals("shadow:block/lampada_runica",
                    json(entries, "assets/shadow/models/item/lampada_runica.json").getAsJsonObject("textures").get("all").getAsString());
            for (String id : List.of("bacchetta_tempesta", "lama_del_lupo", "lampada_runica", "scudo")) {
                assertEquals("shadow:item/" + id, json(entries, "assets/shadow/items/" + id + ".json")
                        .getAsJsonObject("model").get("model").getAsString());
            }
            assertEquals(Files.readString(s.data("model-files/scudo.json")),
                    new String(entries.get("assets/shadow/models/item/scudo.json"), StandardCharsets.UTF_8));
            // The texture must be copied byte for byte, not re-encoded.
            assertTrue(java.util.Arrays.equals(png, entries.get("assets/shadow/textures/item/bacchetta_tempesta.png")));

            JsonObject variants = json(entries, "assets/minecraft/blockstates/note_block.json").getAsJsonObject("variants");
            assertEquals("shadow:item/lampada_runica", variants.getAsJsonObject(state).get("model").getAsString(), state);
            // Powered on or off does not change the state, so the powered=true twin of the placed
            // state must point to the same model.
            assertEquals("shadow:item/lampada_runica", variants.getAsJsonObject(state.replace("powered=false", "powered=true"))
                    .get("model").getAsString());
            // In NoteBlockStates index 0 is note 1 and note 0 comes only in the last 23 indices,
            // so with one block placed the note 0 state a fresh note block starts in keeps the
            // vanilla model.
            assertEquals("minecraft:block/note_block", variants.getAsJsonObject("instrument=harp,note=0,powered=false")
                    .get("model").getAsString());

            // A second generation with nothing changed must give the same SHA-1, so the zip's
            // contents and order have to be reproducible.
            assertTrue(s.text("scmodels generate").contains("[console] SHA-1: " + sha1(zip)));
        }
    }

    /**
     * ModelDefinition and PackBuilder rules: a missing texture file or a model with neither texture nor file is reported
     * and still written; a texture or file leaving its folder, or a file missing from model-files/, is reported and skipped.
     */
    @Test
    void badModelsAreReported() throws Exception {
        // Each model breaks one rule: a texture path leaving the pack folder, an absolute file
        // path, neither texture nor file, and a file name not present in model-files/.
        try (TestServer s = new TestServer(dir, "models/bad.yml", """
                fuga:
                  texture: ../x
                assoluto:
                  file: /etc/hostname
                vuoto:
                  parent: item/generated
                perso:
                  file: perso.json
                """)) {
            // This texture exists so that lama_del_lupo is the default model expected to be
            // reported for a missing texture.
            png(s.data("textures/item/bacchetta_tempesta.png"));
            String out = s.text("scmodels generate");
            // 3 default models plus vuoto make 4; fuga, assoluto and perso are reported but left
            // out.
            assertTrue(out.contains("[console] Pacchetto pronto: 4 modelli"), out);
            assertTrue(out.contains("- lama_del_lupo: manca la texture 'textures/item/lama_del_lupo.png'"));
            assertTrue(out.contains("- vuoto (models/bad.yml): non ha ne' 'texture' ne' 'file'"));
            assertTrue(out.contains("- fuga (models/bad.yml): 'texture' esce dalla cartella del pacchetto"));
            assertTrue(out.contains("- assoluto (models/bad.yml): 'file' esce dalla cartella"));
            assertTrue(out.contains("! perso: il file 'perso.json' non c'e' dentro a model-files/"));
            assertFalse(out.contains("Nessun avviso."));
            Map<String, byte[]> entries = entries(s.data("pack.zip"));
            assertTrue(entries.containsKey("assets/shadow/models/item/lama_del_lupo.json"));
            assertTrue(entries.containsKey("assets/shadow/models/item/vuoto.json"));
            // Skipped models get no item definition, so clients never point at a model that was
            // not written.
            for (String id : List.of("fuga", "assoluto", "perso")) {
                assertFalse(entries.containsKey("assets/shadow/items/" + id + ".json"), id);
            }
        }
    }

    /** Limits.FREE: past 25 models the rest is deferred, in the banner and after a generation. */
    @Test
    void freeTierCapsModels() {
        StringBuilder many = new StringBuilder();
        // 30 models on top of the 3 defaults make 33; with Limits.FREE allowing 25, 33 - 25 = 8
        // are left unloaded.
        for (int i = 0; i < 30; i++) many.append("m").append(i).append(":\n  texture: item/m").append(i).append('\n');
        try (TestServer s = new TestServer(dir, "models/many.yml", many.toString())) {
            assertTrue(s.host.startup().contains(
                    "[ShadowCustomizerModels] INFO: | Modelli      25  (+8 non caricati: versione gratuita)"), s.host.startup()::toString);
            String out = s.text("scmodels generate");
            assertTrue(out.contains("[console] Pacchetto pronto: 25 modelli"), out);
            assertTrue(out.contains("[console] 8 modelli non caricati: oltre il limite della versione gratuita."));
        }
    }

    /** In the free tier the built-in server, a base pack merge and sending on join all stop at the gate. */
    @Test
    void freeTierStopsAtTheGates() throws Exception {
        try (TestServer s = new TestServer(dir, "config.yml", """
                pack:
                  base: base
                  send-on-join: true
                  url: http://example.org/pack.zip
                server:
                  enabled: true
                """, "base/pack.mcmeta", "{\"pack\": {\"pack_format\": 10, \"description\": \"mio\"}}",
                "base/assets/mio/lang/it_it.json", "{}")) {
            // Startup log and command output are joined so one search covers both; the wait gives
            // the join hook time to attempt sending the pack.
            String out = String.join("\n", s.host.startup()) + s.text("scmodels server on", "scmodels server", "join Steve", "wait 60");
            for (String gated : List.of("La fusione con un pacchetto di risorse gia' esistente", "Il server integrato che consegna il pacchetto",
                    "La consegna automatica del pacchetto a chi entra")) {
                // LicenseService.feature logs this sentence the first time each gated description
                // is refused.
                assertTrue(out.contains(gated + ": fa parte della versione completa, qui resta spenta."), gated);
            }
            assertTrue(out.contains("[console] Il server del pacchetto non e' partito"), out);
            assertTrue(out.contains("[console] Il server del pacchetto e' spento."));
            assertFalse(out.contains("[Steve pack]"));
            Map<String, byte[]> entries = entries(s.data("pack.zip"));
            // The base pack was not merged, so its language file is absent and the description
            // stays the plugin's own instead of the base pack's.
            assertFalse(entries.containsKey("assets/mio/lang/it_it.json"));
            assertEquals("Contenuti di ShadowCustomizer", json(entries, "pack.mcmeta").getAsJsonObject("pack").get("description").getAsString());
        }
    }

    /** Without a URL there is nothing to send; with pack.url each player is offered the pack with the zip's SHA-1. */
    @Test
    void sendOffersThePackWithItsHash() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // pack.url is not set yet, so sending has nothing to offer even with two players
            // online.
            String none = s.text("join Steve", "join Alex", "scmodels send all");
            assertTrue(none.contains("[console] Niente da mandare"), none);
            // The new config takes effect only after the scmodels reload that starts the next
            // batch of commands.
            s.write("config.yml", "pack:\n  url: http://example.org/pack.zip\n");
            String offer = "http://example.org/pack.zip sha1=" + sha1(s.data("pack.zip"));
            // Covers one named player, everyone, the console with no target (which must be in
            // game) and a name nobody online has.
            String out = s.text("scmodels reload", "scmodels send Steve", "scmodels send all", "scmodels send", "scmodels send Nobody");
            assertTrue(out.contains("[Steve pack] " + offer + "\n[console] Pacchetto mandato a Steve."), out);
            assertTrue(out.contains("[Alex pack] " + offer));
            assertTrue(out.contains("[console] Pacchetto mandato a 2 giocatori."));
            assertTrue(out.contains("[console] Questo comando si usa solo in gioco."));
            assertTrue(out.contains("[console] Nessun giocatore online si chiama Nobody."));
        }
    }

    /** Status gives version, tier, ShadowCustomizer, models, the last pack and the server. */
    @Test
    void statusDescribesThePlugin() {
        try (TestServer s = new TestServer(dir)) {
            assertEquals(List.of("[console] ShadowCustomizerModels 1.0.0", "[console] Licenza: FREE", "[console] ShadowCustomizer: 1.0.0",
                    "[console] Modelli: 3", "[console] Ultimo pacchetto: 3 modelli, 1 blocchi, " + s.data("pack.zip").toFile().length() / 1024 + " kB",
                    "[console] Server: spento"), s.run("scmodels status"));
        }
    }

    /** The console reloads at once; a player confirms with the [Si] button, [No] cancels, a spent token expires. */
    @Test
    void reloadRereadsModelsAndAPlayerConfirms() {
        try (TestServer s = new TestServer(dir)) {
            s.write("models/altro.yml", "scudo:\n  texture: item/scudo\n");
            // Reload from the console needs no confirmation: 3 defaults plus scudo make 4.
            assertTrue(s.text("scmodels reload").contains("[console] Ricaricato: 4 modelli."));

            s.write("models/altro.yml", "scudo:\n  texture: item/scudo\nelmo:\n  texture: item/elmo\n");
            // A player's reload only asks a question with buttons and reloads nothing until one of
            // them is clicked.
            String asked = s.text("join Steve op", "as Steve scmodels reload");
            assertTrue(asked.contains("[Steve chat] Rileggere configurazione, messaggi e modelli?"), asked);
            assertFalse(asked.contains("Ricaricato"));
            assertTrue(s.text("as Steve " + button(asked, "[No]")).contains("[Steve chat] Annullato."));
            // Cancelling with [No] left the count at 4 even though models/altro.yml now holds 2
            // models.
            assertTrue(s.text("scmodels status").contains("[console] Modelli: 4"));

            String yes = button(s.text("as Steve scmodels reload"), "[Si]");
            // The first click reloads 3 + 2 = 5 models; the same button used again is refused, so
            // each token works once.
            assertTrue(s.text("as Steve " + yes).contains("[Steve chat] Ricaricato: 5 modelli."));
            assertTrue(s.text("as Steve " + yes).contains("[Steve chat] Questa richiesta e' scaduta o non e' piu' valida."));
            // The token alone, after scmodconfirm and a space, is sent from the console, which
            // must be refused because confirmations belong to a player.
            assertTrue(s.text("scmodconfirm " + yes.substring(yes.indexOf(' ') + 1)).contains("[console] Questo comando si usa solo in gioco."));
        }
    }

    /** Licence info in the free tier; a bad key is refused, and so is a claim, without and with the licence server. */
    @Test
    void licenseStaysFree() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            String out = s.text("scmodels license", "scmodels license activate ABCD-1234", "scmodels license claim",
                    "scmodels license claim XYZ", "scmodels license refresh");
            assertTrue(out.contains("[console] Livello: FREE"), out);
            // With no key, LicenseService.reload leaves state NONE and the reason
            // license.reason.missing.
            assertTrue(out.contains("[console] Stato: NONE - nessuna chiave, versione gratuita"));
            assertTrue(out.contains("[console] Chiave: -"));
            // Dot-all mode lets the pattern span the multi-line output; the fingerprint is 16 hex
            // characters, which \w+ matches.
            assertTrue(out.matches("(?s).*\\[console] Impronta del server: \\w+.*"));
            assertTrue(out.contains("[console] Chiave non valida: MALFORMED"));
            assertTrue(out.contains("[console] Uso: /scmodels license claim <codice>"));
            // LicenseService.claim answers this way when license.server is blank, before any
            // request is made.
            assertTrue(out.contains("[console] Nessun server delle licenze impostato"));
            assertTrue(out.contains("[console] Licenza riletta."));

            // The default config is expected to hold the line  server: "", which is pointed at the
            // host's licence endpoint; reload then makes claim read the new URL.
            s.write("config.yml", Files.readString(s.data("config.yml")).replace("  server: \"\"", "  server: \"" + s.host.licenseUrl() + "\""));
            String claim = s.text("scmodels reload", "scmodels license claim XYZ", "scmodels license");
            assertTrue(claim.contains("[license-server] POST"), claim);
            // A non-200 answer ends in license.claim-refused, so activate never runs, the tier
            // stays FREE and no license.key is written.
            assertTrue(claim.contains("[console] Il server delle licenze ha rifiutato il codice"));
            assertTrue(claim.contains("[console] Livello: FREE"));
            assertFalse(Files.exists(s.data("license.key")));
        }
    }

    /** An unknown subcommand shows the help. */
    @Test
    void helpListsTheSubcommands() {
        try (TestServer s = new TestServer(dir)) {
            // scmod is used as another name for the command, and an unknown subcommand falls back
            // to the help.
            List<String> out = s.run("scmod boh");
            assertEquals("[console] ShadowCustomizerModels - comandi", out.get(0));
            // Every help line starts with the full /scmodels form followed by a space, whatever
            // name was typed.
            for (String sub : List.of("generate", "send", "server", "status", "reload", "license")) {
                assertTrue(out.stream().anyMatch(l -> l.startsWith("[console] /scmodels " + sub + " ")), sub);
            }
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The command a chat button runs, as a line for the host: {@code scmodconfirm <token>}. */
    private static String button(String out, String label) {
        for (String line : out.split("\n")) {
            // Button lines look like [Steve button] [Si] -> /scmodconfirm <token>; the label is
            // quoted because it contains brackets.
            if (line.matches("\\[\\w+ button] " + java.util.regex.Pattern.quote(label) + " -> .*")) {
                // Adding 4 skips the arrow, the space and the slash, leaving a command line the
                // host accepts after as Steve.
                return line.substring(line.indexOf("-> /") + 4);
            }
        }
        // Failing here with the whole output shows which buttons the player actually received.
        throw new AssertionError("nessun bottone " + label + " in:\n" + out);
    }

    private static byte[] png(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        // A blank 2 by 2 image is enough to be a valid PNG; the bytes read back are what the zip
        // must contain.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        return Files.readAllBytes(file);
    }

    private static Map<String, byte[]> entries(Path zip) throws IOException {
        Map<String, byte[]> out = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // After getNextEntry the stream reads only the current entry, so readAllBytes yields
            // exactly that file's contents.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) out.put(entry.getName(), in.readAllBytes());
        }
        return out;
    }

    private static JsonObject json(Map<String, byte[]> entries, String name) {
        // The message lists every entry name, which shows where a misplaced file ended up.
        assertTrue(entries.containsKey(name), () -> name + " manca: " + entries.keySet());
        return JsonParser.parseString(new String(entries.get(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String sha1(Path file) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            // Lowercase hex, the same form the pack report prints and the send offer carries.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(in.readAllBytes()));
        }
    }
}
