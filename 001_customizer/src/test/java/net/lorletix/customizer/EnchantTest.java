/*
 * Covers custom enchantments and item behaviours by loading the ENCHANTS and ITEMS content into a
 * fresh server in a temporary folder for each test. The tests then script players who give,
 * enchant, hit, break and kill. Effects run from trigger names such as hit-entity, kill-entity,
 * take-damage and break-block, and an item's own behaviour lines run before the enchantment's
 * lines on the same event. The enchant command's input checks, the console list and the player
 * menu, enchantments that wait for a restart, and the parser's problems reported in diagnostics
 * are all checked.
 */
package net.lorletix.customizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom enchantments: applying and listing them, their combat and mining effects, the parser's problems. */
class EnchantTest {

    /**
     * Both files are placed beside the bundled content. colpo uses <level> and <target>
     * placeholders and an xp expression in L. pesante's max-level of 300 is outside the allowed
     * range and ends up listed as max 1.
     */
    static final String ENCHANTS = """
            colpo:
              max-level: 3
              supported-items: [iron_sword]
              effects:
                hit-entity: ["message colpo L<level> su <target>"]
                kill-entity: ["message uccisione L<level>"]
                take-damage: ["message preso L<level> da <target>"]
                break-block: ['xp "1 + 2*L"']
            pesante:
              max-level: 300
            """;

    static final String ITEMS = """
            arma:
              material: iron_sword
              behaviours:
                hit-entity: ["message arma colpisce <target>"]
                kill-entity: ["message arma uccide <target>"]
                take-damage: ["message arma subisce da <target>"]
                break-block: ["xp 1"]
            corazza:
              material: iron_chestplate
              behaviours:
                take-damage: ["message corazza rotta da <target>", "consume"]
            """;

    /**
     * Each test builds its server from the same two files.
     */
    private static TestServer server(Path dir) {
        return new TestServer(dir, "enchants/prove.yml", ENCHANTS, "items/prove.yml", ITEMS);
    }

    @Test
    void enchantRefusesBadInputAndClampsTheLevel(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // In order: enchant with an empty hand, give arma, no id, an unknown id, level 9
            // (capped at colpo's max of 3), then a non-number level, which becomes 1.
            String out = s.text("join Steve op", "as Steve scus enchant colpo", "as Steve scus item give arma",
                    "as Steve scus enchant", "as Steve scus enchant nessuno",
                    "as Steve scus enchant colpo 9", "as Steve scus enchant colpo x");
            assertTrue(out.contains("[Steve chat] Devi tenere un oggetto in mano."), out);
            assertTrue(out.contains("[Steve chat] Uso: /scus enchant <id> [livello]"), out);
            assertTrue(out.contains("[Steve chat] Non esiste un incantesimo nessuno."), out);
            assertTrue(out.contains("[Steve chat] Applicato colpo livello 3."), out);
            assertTrue(out.contains("[Steve chat] Applicato colpo livello 1."), out);
            // An enchantment added after startup loads on reload but stays inactive until a
            // restart.
            s.write("enchants/nuovo.yml", "nuovo:\n  supported-items: [iron_sword]\n");
            out = s.text("scus reload", "as Steve scus enchant nuovo", "scus enchant list");
            assertTrue(out.contains("[Steve chat] L'incantesimo nuovo sara' attivo dopo un riavvio del server."), out);
            assertTrue(out.contains("[console] - nuovo (max 1) [serve un riavvio]"), out);
        }
    }

    @Test
    void listShowsEveryEnchantmentToTheConsoleAndAMenuToPlayers(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // The console lists three bundled enchantments and the two from the test file; a
            // player gets a six-row menu instead.
            String out = s.text("scus enchant list", "join Steve op", "as Steve scus enchant list");
            assertTrue(out.contains("[console] Incantesimi (5, attivi 5):\n[console] - vampirismo (max 3)\n"
                    + "[console] - esperto_minatore (max 2)\n[console] - rovi (max 3)\n[console] - colpo (max 3)\n"
                    + "[console] - pesante (max 1)\n"), out);
            assertTrue(out.contains("[Steve menu] Incantesimi (6 righe)\n  [0] Vampirismo"), out);
        }
        // Replacing enchants/examples.yml with only a config-version leaves no enchantments.
        try (TestServer s = new TestServer(dir.resolve("vuoto"), "enchants/examples.yml", "config-version: 1\n")) {
            assertEquals(List.of("[console] Non ci sono incantesimi personalizzati."), s.run("scus enchant list"));
        }
    }

    @Test
    void itemAndEnchantEffectsRunOnHitDamageBreakAndKill(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // arma ends up in slot 0 carrying colpo level 2. The lampada_runica placed from slot 1
            // is the block that gets broken.
            s.run("join Steve op", "join Alex op", "as Steve scus item give arma", "as Steve scus block give lampada_runica",
                    "slot Steve 1", "place Steve 3 64 3", "slot Steve 0", "as Steve scus enchant colpo 2");
            String out = s.text("hit Steve Alex", "hit Alex Steve", "break Steve 3 64 3", "info Steve",
                    "as Steve scus mob spawn ragno_velenoso", "kill 4 by Steve");
            // The item's behaviour line comes before the enchantment's line on the same hit.
            assertTrue(out.contains("[Steve chat] arma colpisce Alex\n[Steve chat] colpo L2 su Alex"), out);
            assertTrue(out.contains("[Steve chat] arma subisce da Alex"), out);
            assertTrue(out.contains("[Steve chat] preso L2 da Alex"), out);
            // Breaking the block gives 1 from arma's xp 1 plus 1 + 2*2 = 5 from colpo at level 2,
            // so 6 in all.
            assertTrue(out.contains(", esperienza 6"), out);
            assertTrue(out.contains("[Steve chat] arma uccide Ragno"), out);
            assertTrue(out.contains("[Steve chat] uccisione L2"), out);
        }
    }

    @Test
    void armourPiecesReactToHitsAndKillsNeedAPlayer(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // Steve wears corazza enchanted with rovi and holds arma; Alex hits him, then a spider
            // is killed with no player named.
            String out = s.text("join Steve op", "join Alex op", "as Steve scus item give corazza",
                    "as Steve scus enchant rovi 2", "click Steve 0", "click Steve 38", "as Steve scus item give arma",
                    "hit Alex Steve", "info Steve", "info Alex", "as Steve scus mob spawn ragno_velenoso", "kill 3");
            assertTrue(out.contains("[Steve chat] corazza rotta da Alex"), out);
            assertTrue(out.contains("[Steve chat] arma subisce da Alex"), out);
            // consume removed corazza, leaving only the sword, and Alex ends at 18 of 20 health.
            assertTrue(out.contains("esperienza 0\n  [0] IRON_SWORD x1\n[host] Alex: salute 18/20"), out);
            // kill without a player as killer does not run arma's kill-entity line.
            assertFalse(out.contains("arma uccide"), out);
        }
    }

    @Test
    void parserProblemsAreListedInDiag(@TempDir Path dir) {
        // One file holds several faults: a max-level above 255, an empty supported-items list, an
        // unknown trigger, a trigger with no actions, and a second definition of the bundled
        // vampirismo, which is ignored.
        try (TestServer s = new TestServer(dir, "enchants/prove.yml", """
                rotto:
                  max-level: 300
                  supported-items: []
                  effects:
                    volare: ["message x"]
                    hit-entity: []
                vampirismo:
                  supported-items: [iron_sword]
                """)) {
            String out = s.text("scus diag");
            assertTrue(out.contains("[console] - enchants/prove.yml -> rotto: max-level = 300  (atteso: un intero fra 1 e 255)"), out);
            assertTrue(out.contains("[console] - enchants/prove.yml -> rotto: manca 'si-mette-su'"), out);
            assertTrue(out.contains("[console] - enchants/prove.yml -> rotto: effects.volare = volare"), out);
            assertTrue(out.contains("[console] - enchants/prove.yml -> rotto: effects.hit-entity: nessuna azione"), out);
            assertTrue(out.contains("[console] - enchants/prove.yml -> vampirismo: id gia' definito, questo viene ignorato"), out);
        }
    }
}
