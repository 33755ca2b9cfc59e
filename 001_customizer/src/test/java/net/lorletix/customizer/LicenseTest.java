package net.lorletix.customizer;

import static net.lorletix.customizer.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence gate: what /scus license shows, keys refused, claims, and the free caps applied to content. */
class LicenseTest {

    @TempDir
    Path dir;

    /** The free tier and its limits; refresh reads the key file again and names why a key is refused. */
    @Test
    void licenseShowsTierStateAndLimits() {
        try (TestServer server = new TestServer(dir)) {
            String out = server.text("scus license");
            has(out, "[console] Licenza di ShadowCustomizer", "[console] Versione: FREE",
                    "[console] Stato: NONE - nessuna chiave, versione gratuita", "[console] Chiave: -",
                    "[console] Versione gratuita: fino a 20 item, 5 mob, 5 incantesimi, 5 blocchi, 10 ricette.");
            // The fingerprint is 16 lowercase hex digits at the end of its line.
            assertTrue(Pattern.compile("Impronta di questo server: [0-9a-f]{16}$", Pattern.MULTILINE).matcher(out).find(), out);
            // This key has the expected shape but its signature fails. It is reported as INVALID
            // and shown shortened, and the tier stays FREE.
            server.write("license.key", "SCM1." + "A".repeat(40) + "." + "B".repeat(86) + "\n");
            has(server.text("scus license refresh", "scus license", "scus status"), "[console] Licenza riletta.",
                    "[console] Stato: INVALID - firma non valida", "[console] Chiave: SCM1.AAA…BBBBBB", "[console] Versione: FREE",
                    "[console] Versione gratuita: fino a", "[console] Licenza: FREE (INVALID)");
        }
    }

    /** Activate takes the rest of the line and refuses every key that is not genuine, saving nothing. */
    @Test
    void activateRefusesBadKeys() {
        try (TestServer server = new TestServer(dir)) {
            has(server.text("scus license activate"), "[console] Uso: /scus license activate <chiave>");
            // Each key fails at a different stage: no parts, an unknown prefix, and a signature
            // that does not verify. The spaced key reaches the check whole.
            assertEquals(List.of("[console] Chiave rifiutata: MALFORMED", "[console] Chiave rifiutata: UNSUPPORTED",
                    "[console] Chiave rifiutata: FORGED"), server.run("scus license activate chiave-a-caso",
                    "scus license activate SCM7.aaaa.bbbb", "scus license activate scm1.aa aa.bb bb"));
            has(server.text("scus license"), "[console] Versione: FREE", "[console] Chiave: -");
            // A refused key is never written to license.key.
            assertFalse(Files.exists(server.data("license.key")));
        }
    }

    /** Claim needs a code and a server; the licence server's refusal, or no answer, reaches the sender. */
    @Test
    void claimAsksTheLicenceServer() throws IOException {
        try (TestServer server = new TestServer(dir)) {
            has(server.text("scus license claim", "scus license claim ABC-123"), "[console] Uso: /scus license claim <codice>",
                    "[console] Nessun server delle licenze impostato (license.server nel config.yml)");
            Matcher fingerprint = Pattern.compile("Impronta di questo server: (\\w+)").matcher(server.text("scus license"));
            assertTrue(fingerprint.find());
            // The new licence.server only takes effect after reload. The code and fingerprint are
            // posted as a form, and a 403 becomes the refusal shown to the sender.
            licenceServer(server, server.host.licenseUrl());
            has(server.text("scus reload", "scus license claim ABC-123"), "[console] Invio il codice al server delle licenze...",
                    "[license-server] POST / code=ABC-123&fingerprint=" + fingerprint.group(1) + " -> 403",
                    "[console] Il server delle licenze ha rifiutato il codice: codice non riconosciuto");
            // Nothing answers on port 1 of the loopback address, so the claim fails and the tier
            // stays FREE.
            licenceServer(server, "http://127.0.0.1:1/");
            has(server.text("scus reload", "scus license claim ABC-123", "scus license"),
                    "[console] Il server delle licenze non risponde:", "[console] Versione: FREE");
            assertFalse(Files.exists(server.data("license.key")));
        }
    }

    private static void licenceServer(TestServer server, String url) throws IOException {
        Path config = server.data("config.yml");
        // Only the first quoted "server:" line is replaced. . does not cross a newline, so the
        // rest of the file stays intact.
        Files.writeString(config, Files.readString(config).replaceFirst("server: \".*\"", "server: \"" + url + "\""));
    }

    /** Past the free caps content is deferred and reported, files untouched; a stack of a deferred item is noted. */
    @Test
    void freeCapsDeferTheRest() throws IOException {
        // The counts are chosen to pass the free caps (20 items, 5 mobs, 5 blocks, 10 recipes) by
        // 2, 1, 1 and 1.
        String items = times(12, "extra%d:\n  material: STICK\n");
        try (TestServer server = new TestServer(dir, "items/extra.yml", items, "mobs/extra.yml", times(4, "m%d:\n  type: ZOMBIE\n"),
                "blocks/extra.yml", times(4, "b%d: {}\n"),
                "recipes/extra.yml", times(11, "r%d:\n  type: shapeless\n  result: stick\n  inputs: [bacchetta_tempesta]\n"))) {
            has(server.startup(), "| Item         20  (+2 non caricati: versione gratuita)",
                    "| Mob          5 (0 boss)  (+1 non caricati: versione gratuita)",
                    "| Blocchi      5  (+1 non caricati: versione gratuita)",
                    "| Ricette      10 (10 nel server)  (+1 non caricati: versione gratuita)");
            has(server.text("scus item list", "scus item give extra11"), "[console] Item personalizzati (20):",
                    "[console] 2 item non caricati: oltre il limite della versione gratuita.", "[console] Non esiste un item extra11.");
            // Deferred entries are only skipped at load time; their file is left as written.
            assertEquals(items, Files.readString(server.data("items/extra.yml")));

            // extra10 and b3 are still loaded here. Files that sort before extra.yml then take one
            // place each, pushing both past the cap on reload.
            server.run("join Steve op", "as Steve scus item give extra10", "as Steve scus block give b3");
            server.write("items/aaa.yml", "primo:\n  material: STICK\n");
            server.write("blocks/aaa.yml", "primo: {}\n");
            // Stacks of items that are no longer loaded still exist. Using or placing them
            // explains the cap, and diag lists them.
            has(server.text("scus reload", "use Steve", "slot Steve 1", "place Steve 1 64 1", "scus diag"), "Ricaricato in ",
                    "Il item 'extra10' esiste nei file ma non e' caricato: la versione gratuita ne carica 20.",
                    "Il blocco 'b3' esiste nei file ma non e' caricato: la versione gratuita ne carica 5.",
                    "[console] - non-caricato-item extra10 x1 - oltre il limite della versione gratuita");
        }
    }

    /** The pattern with {@code %d} = 1..n, one after the other. */
    private static String times(int n, String pattern) {
        // For example, times(3, "x%d") gives "x1x2x3".
        return IntStream.rangeClosed(1, n).mapToObj(pattern::formatted).collect(Collectors.joining());
    }
}
