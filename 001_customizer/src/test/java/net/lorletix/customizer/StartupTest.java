/*
 * Starts the plugin on the test server under different data folders and checks the startup log,
 * status lines and files on disk. It covers enchant registration past the free cap, the banner
 * summary, running without the archive, falling back to defaults on bad settings, the block record
 * across a restart, and recipe removal on stop. Restart checks reuse one temporary folder, with
 * two servers run one after the other.
 */
package net.lorletix.customizer;

import static net.lorletix.customizer.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Keyed;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.Server;

/** Bootstrap, enable, banner, settings files, the archive across restarts, and shutdown. */
class StartupTest {

    @TempDir
    Path dir;

    /** The bootstrap registers enchants up to the free cap and names the rest; the file stays as written. */
    @Test
    void bootstrapRegistersEnchantsUpToTheFreeCap() throws IOException {
        // Four extra enchants join the three the default folder already has, for seven in all.
        // Only five are registered, so the last two in file order, terzo and quarto, are named as
        // left out.
        String extra = """
                misto:
                  supported-items: ["#minecraft:enchantable/sword", diamond_axe]
                lista:
                  supported-items: [diamond_axe, iron_axe]
                terzo:
                  supported-items: [iron_axe]
                quarto:
                  supported-items: [iron_axe]
                """;
        try (TestServer server = new TestServer(dir, "enchants/extra.yml", extra)) {
            // misto mixes a tag with a plain item; the log says the tag is kept and diamond_axe is
            // left out.
            has(server.startup(), "Incantesimi personalizzati: 5 su 5 registrati nel registro del server.",
                    "Non registrati (la versione gratuita ne carica 5): terzo, quarto.",
                    "Nella versione gratuita non escono dal tavolo ne' dai libri",
                    "Incantesimo 'misto', item: tengo il tag #minecraft:enchantable/sword e lascio fuori diamond_axe.");
            String out = server.text("scus enchant list", "join Steve op", "as Steve scus item give lama_del_lupo",
                    "as Steve scus enchant lista", "as Steve scus enchant terzo");
            // lista, which is registered, applies to the sword; terzo, which is not, prints no
            // confirmation.
            has(out, "Incantesimi (7, attivi 5):", "[Steve chat] Applicato lista livello 1.");
            assertFalse(out.contains("Applicato terzo"), out);
            // Reporting changes nothing on disk: the file reads back exactly as it was written.
            assertEquals(extra, Files.readString(server.data("enchants/extra.yml")));
        }
    }

    /** The banner sums up what started. */
    @Test
    void bannerSumsUpTheStart() {
        try (TestServer server = new TestServer(dir)) {
            String log = server.startup();
            // An empty folder still counts 10 items, 2 mobs, 3 enchants and 2 blocks, with 0
            // recipes and no integrations.
            has(log, "+- ShadowCustomizer ", "| Paper 1.21", "| Archivio     H2 locale (database.mv.db)",
                    "| Lingue       1  (predefinita it_IT)", "| Item         10\n", "| Mob          2 (0 boss)\n",
                    "| Incantesimi  3 attivi su 3", "| Blocchi      2   (573 stati liberi)", "| Ricette      0 (0 nel server)\n",
                    "| Integrazioni nessuna", "|   ShadowEconomy assente:");
            assertFalse(log.contains("WARN"), log);
            // Content is loaded here, so the empty-server hint must not appear.
            assertFalse(log.contains("Non c'e' ancora niente"), log);
        }
    }

    /** The archive cannot open: the plugin runs without it; an empty server gets a hint. */
    @Test
    void startsWithoutTheArchiveAndHintsWhenEmpty() throws IOException {
        // A directory where the database file should be keeps the archive from opening.
        Files.createDirectories(dir.resolve("plugins/ShadowCustomizer/database.mv.db"));
        // Files holding only config-version leave zero items and zero mobs, which brings up the
        // hint.
        try (TestServer server = new TestServer(dir, "items/esempi.yml", "config-version: 1\n",
                "mobs/esempi.yml", "config-version: 1\n")) {
            has(server.startup(), "ERROR: Archivio non disponibile:", "| Archivio     NON DISPONIBILE", "| Item         0\n",
                    "| Non c'e' ancora niente: guarda items/esempi.yml e", "| mobs/esempi.yml, poi /scus reload");
            // Without the archive, status shows a dash and the block lookup answers 0 instead of
            // failing.
            has(server.text("scus status", "scus block where lampada_runica"), "[console] Archivio: -",
                    "[console] Item 0, mob 0, incantesimi 3, blocchi 2, ricette 0", "Blocchi lampada_runica piazzati: 0");
        }
    }

    /** ConfigFile: an unreadable file is reported; bad values leave the defaults in force and the file untouched. */
    @Test
    void badSettingsFallBackToDefaults() throws IOException {
        // Three problems: max-radius 500 is out of range, confirm-timeout has an unusable value,
        // and rotto.yml has an unclosed list.
        try (TestServer server = new TestServer(dir, "config.yml", "abilities:\n  max-radius: 500\nui:\n  confirm-timeout: presto\n",
                "items/rotto.yml", "spada: [\n")) {
            // The startup log counts one problem, the unreadable file, while diag lists all three.
            has(server.startup(), "1 problemi di configurazione:", "items/rotto.yml: non si riesce a leggere",
                    "A config.yml sono state accodate");
            has(server.text("scus diag"), "Problemi nei file (3):", "items/rotto.yml: non si riesce a leggere",
                    "config.yml -> abilities.max-radius: deve essere un numero tra 1.0 e 128.0, uso 32.0");
            // The bad value stays in the file as written, while missing sections such as storage
            // are appended.
            has(Files.readString(server.data("config.yml")), "max-radius: 500", "storage:");
        }
    }

    /** Database: a placed block is still on record after a restart in the same folder, and still ours. */
    @Test
    void blockIndexSurvivesARestart() {
        try (TestServer server = new TestServer(dir)) {
            // The first server places a lampada_runica at 3 64 3 and closes, keeping the record in
            // this folder.
            server.run("join Steve op", "as Steve scus block give lampada_runica", "place Steve 3 64 3");
        }
        try (TestServer server = new TestServer(dir)) {
            // After the restart the block is still listed. Steve is denied at 3 64 3 but allowed
            // at 5 64 5, where nothing was placed.
            has(server.text("scus block where lampada_runica", "join Steve", "use Steve 3 64 3", "use Steve 5 64 5"),
                    "Blocchi lampada_runica piazzati: 1", "[console]   world 3 64 3",
                    "su world 3 64 3: blocco negato", "su world 5 64 5: blocco ok");
        }
    }

    /** Stopping removes our recipes from the server and disables cleanly. */
    @Test
    void stopRemovesTheRecipes() {
        try (TestServer server = new TestServer(dir, "recipes/bastone.yml", """
                bastone:
                  type: shapeless
                  result: bacchetta_tempesta
                  inputs: [stick, stick]
                """)) {
            has(server.text("recipes"), "shadowcustomizer:recipe_bastone");
            String out = server.text("stop");
            has(out, "Disabling ShadowCustomizer");
            assertFalse(out.contains("WARN") || out.contains("ERROR"), out);
            // No recipe keyed in the shadowcustomizer namespace is left on the server after stop.
            assertTrue(Server.get().recipes().stream()
                    .noneMatch(r -> r instanceof Keyed k && k.getKey().getNamespace().equals("shadowcustomizer")));
        }
    }
}
