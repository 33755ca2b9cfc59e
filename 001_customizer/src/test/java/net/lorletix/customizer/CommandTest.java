/*
 * Checks the /scus command surface by scripting console and player lines on a TestServer and
 * matching the captured text. Reload from a player and other risky actions go through a
 * confirmation: the answer carries a [Conferma] button whose token must come back through
 * /scusconfirm. token pulls that token out of the output, and count counts how often a fragment
 * occurs, for the tests on messages printed once and cooldowns. The tests also cover diagnostics,
 * which gather problems from files, from play and from a reload, the status report, and message
 * lookup by the reader's locale with placeholders and per-player cooldowns.
 */
package net.lorletix.customizer;

import static net.lorletix.customizer.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.Server;

/** The /scus command: help, diagnostics, status, reload, confirmations, and messages in the reader's language. */
class CommandTest {

    /**
     * The cancel button carries the same token with an annulla- prefix, which is how the cancel
     * below is built.
     */
    private static final Pattern YES = Pattern.compile("\\[Conferma] -> /scusconfirm (\\S+)");

    @TempDir
    Path dir;

    /** The token of the [Conferma] button in the output. */
    static String token(String out) {
        // Only the first [Conferma] button in the output is taken.
        Matcher button = YES.matcher(out);
        assertTrue(button.find(), out);
        return button.group(1);
    }

    static int count(String out, String part) {
        // The limit -1 keeps trailing empty pieces, so a fragment at the very end still counts.
        // For example "a x b x" split on "x" gives three pieces, which means two occurrences.
        // Pattern.quote makes dots and apostrophes match literally.
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /** Help lists every group; an unknown word, a bare group and a missing root permission get their answers. */
    @Test
    void helpAndUnknownSubcommands() {
        try (TestServer server = new TestServer(dir)) {
            String help = server.text("scus help");
            has(help, "[console] ShadowCustomizer - comandi", "[console] /scus item give <id>", "[console] /scus mob spawn",
                    "[console] /scus enchant <id>", "[console] /scus block give", "[console] /scus recipe", "[console] /scus gui",
                    "[console] /scus diag", "[console] /scus status", "[console] /scus reload", "[console] /scus license [claim");
            // An unknown word, an unknown action within a group, a bare group and an unknown block
            // action each get their own answer. A bare group answers with that group's usage line.
            has(server.text("scus volare", "scus item boh", "scus mob", "scus block x"),
                    "[console] Non conosco volare. Prova /scus help.", "[console] /scus item give <id>",
                    "[console] /scus mob spawn <id>", "[console] /scus block give <id>");
            // Alex has neither op nor the permission, so none of the help lines reach his chat
            // until shadowcustomizer.use is added to the stub player.
            String denied = server.text("join Alex", "as Alex scus help");
            assertFalse(denied.contains("[Alex chat] /scus"), denied);
            Server.get().player("Alex").permissions().add("shadowcustomizer.use");
            has(server.text("as Alex scus help"), "[Alex chat] /scus item give <id>");
        }
    }

    /** Diagnostics gather problems seen in game, in the files, enchants waiting for a restart and orphan blocks. */
    @Test
    void diagnosticsGatherEveryKindOfProblem() {
        // sasso has an invalid material, which the parser reports at load. bastone's unknown verb
        // only fails when the item is used in game.
        try (TestServer server = new TestServer(dir, "items/mie.yml", """
                bastone:
                  material: STICK
                  behaviours:
                    right-click: ["volare alto"]
                sasso:
                  material: NIENTE
                """)) {
            // Before anyone plays, only the file problem is listed.
            has(server.text("scus diag"), "[console] Nessun problema trovato in gioco.", "[console] Problemi nei file (1):",
                    "[console] - items/mie.yml -> sasso:");
            server.run("join Steve op", "as Steve scus block give lampada_runica", "place Steve 1 64 1",
                    "as Steve scus item give bastone", "use Steve");
            // Rewriting the examples without lampada_runica turns the block just placed into an
            // orphan. The new enchantment file can only take effect after a restart.
            server.write("blocks/esempi.yml", "pietra_antica: {}\n");
            server.write("enchants/nuovo.yml", "nuovo:\n  supported-items: [iron_axe]\n");
            String out = server.text("scus reload", "scus diag");
            has(out, "[console] Problemi visti in gioco (1):", "[console] - nome-sconosciuto action=volare x1 - non e' un verbo che conosco: volare alto",
                    "[console] Problemi nei file (1):", "[console] Incantesimi che aspettano un riavvio: nuovo",
                    "[console] Blocchi piazzati senza definizione: lampada_runica (1 piazzati)");
        }
    }

    /** Status shows tier, counts, live mobs, storage and integrations. */
    @Test
    void statusReportsTheState() {
        try (TestServer server = new TestServer(dir)) {
            has(server.text("join Steve op", "as Steve scus mob spawn guardiano", "scus status"),
                    "[console] ShadowCustomizer ", "[console] Licenza: FREE (NONE)",
                    "[console] Item 10, mob 2, incantesimi 3, blocchi 2, ricette 0", "[console] Mob vivi: 1",
                    "[console] Archivio: H2 locale (database.mv.db)", "[console] Task attivi: ", "[console] Folia: no",
                    "[console] Integrazioni: nessuna");
        }
    }

    /** The console reloads at once and sees new files; a player reloads only once confirmed; listeners are not doubled. */
    @Test
    void reloadRereadsTheFiles() {
        try (TestServer server = new TestServer(dir)) {
            server.write("items/nuovi.yml", "bastone:\n  material: STICK\n");
            server.write("enchants/nuovo.yml", "nuovo:\n  supported-items: [iron_axe]\n");
            // Eleven items are the ten bundled ones plus bastone.
            has(server.text("scus reload"), "[console] Ricaricato in ", " ms: 11 item, 2 mob, 2 blocchi, 0 ricette.",
                    "[console] Questi incantesimi aspettano un riavvio: nuovo");
            // The player's reload only asks for confirmation; nothing is reloaded until the token
            // comes back.
            String asked = server.text("join Steve op", "as Steve scus item give amuleto_del_vento", "as Steve scus reload");
            has(asked, "[Steve chat] Rileggere tutti i file di ShadowCustomizer?", "[Steve button] [Annulla] -> /scusconfirm annulla-");
            assertFalse(asked.contains("Ricaricato"), asked);
            has(server.text("as Steve scusconfirm " + token(asked)), "[Steve chat] Ricaricato in ");
            String dropped = server.text("drop Steve");
            // Exactly one message on drop shows that the reload did not register the item
            // listeners a second time.
            assertEquals(1, count(dropped, "L'amuleto non vuole lasciarti."), dropped);
        }
    }

    /** A request is answered once, by its own player, in time; [no], a newer request, quitting and the timeout void it. */
    @Test
    void confirmationsTakeOnlyTheRightToken() throws InterruptedException {
        // A one-second timeout keeps the expiry case short.
        try (TestServer server = new TestServer(dir, "config.yml", "ui:\n  confirm-timeout: 1s\n")) {
            server.run("join Steve op", "join Alex op");
            String first = token(server.text("as Steve scus reload"));
            // Cancelling with the annulla- prefix voids the token, so confirming it afterwards
            // counts as expired.
            has(server.text("as Steve scusconfirm annulla-" + first), "[Steve chat] Annullato.");
            String expired = "[Steve chat] Questa richiesta e' scaduta o non e' piu' valida.";
            has(server.text("as Steve scusconfirm " + first), expired);
            String old = token(server.text("as Steve scus reload"));
            String newer = token(server.text("as Steve scus reload"));
            // A newer request from the same player voids the older token.
            has(server.text("as Steve scusconfirm " + old), expired);
            // A token works only for the player it was issued to; Alex gets the expired answer and
            // nothing reloads.
            String other = server.text("as Alex scusconfirm " + newer);
            has(other, "[Alex chat] Questa richiesta e' scaduta");
            assertFalse(other.contains("Ricaricato"), other);
            String left = token(server.text("as Steve scus reload"));
            // Quitting and rejoining drops the pending request.
            server.run("quit Steve", "join Steve op");
            has(server.text("as Steve scusconfirm " + left), expired);
            String late = token(server.text("as Steve scus reload"));
            // 1100 ms is 100 ms past the 1 s timeout.
            Thread.sleep(1100);
            // The console's attempt is refused as in-game only, before any token check.
            String out = server.text("as Steve scusconfirm " + late, "scusconfirm " + late);
            has(out, expired, "[console] Questo comando si usa solo in gioco.");
            assertFalse(out.contains("Ricaricato"), out);
        }
    }

    /** MessageService: the reader's language, else one of the same language, else Italian; placeholders; a per-player cooldown. */
    @Test
    void messagesFollowTheReadersLanguage() {
        // The English file overrides one message, uses the <sub> and <label> placeholders, and
        // gives it a one-hour cooldown.
        try (TestServer server = new TestServer(dir, "lang/en_US.yml", """
                meta:
                  locale: en_US
                command:
                  unknown-subcommand:
                    text: "Unknown <sub>, try /<label> help"
                    cooldown: 1h
                """)) {
            has(server.startup(), "| Lingue       2  (predefinita it_IT)");
            server.run("join Steve op", "join Alex op");
            // Locale.UK is en_GB. No file exists for it, so the en_US file of the same language is
            // used.
            Server.get().player("Alex").locale(Locale.UK);
            String out = server.text("as Alex scus volare", "as Alex scus nuotare", "as Steve scus volare", "as Steve scus nuotare",
                    "as Alex scus help");
            has(out, "[Alex chat] Unknown volare, try /scus help", "[Steve chat] Non conosco nuotare. Prova /scus help.",
                    "[Alex chat] /scus item give <id>");
            // With the cooldown, Alex sees the English text only once for two unknown words.
            // Steve, left at the stub's default locale, gets the Italian text both times.
            assertEquals(1, count(out, "[Alex chat] Unknown"), out);
            assertEquals(2, count(out, "[Steve chat] Non conosco"), out);
            // Rejoining clears the cooldown, so the message shows again.
            server.run("quit Alex", "join Alex op");
            Server.get().player("Alex").locale(Locale.UK);
            has(server.text("as Alex scus nuotare"), "[Alex chat] Unknown nuotare, try /scus help");
        }
    }
}
