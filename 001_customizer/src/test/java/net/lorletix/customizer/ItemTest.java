/*
 * Checks custom items end to end: each test starts a TestServer in the JUnit temp directory with
 * item files given as path/content pairs, feeds it scripted commands and asserts on the transcript
 * it prints. text returns the whole transcript as one string and run returns its lines as a list,
 * so exact-order checks use run while loose checks use contains or a regex on text. write replaces
 * a file, which only takes effect after a later "scus reload", and startup returns the load log.
 * Confirmations are answered with the token that CommandTest.token extracts from the output of the
 * command that asked.
 */
package net.lorletix.customizer;

import static net.lorletix.customizer.CommandTest.token;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.Server;

/** Custom items: giving, listing, the held item, triggers, placing, HOLD and the registry's rules. */
class ItemTest {

    /**
     * JUnit injects a fresh directory for each test, so files written by one test's server are
     * never seen by another.
     */
    @TempDir
    Path dir;

    /**
     * spada declares four triggers: left-click uses the long form, with cancel: false plus
     * actions, and the others are bare action lists. mela has only consume. Tests count list
     * entries, behaviours and trigger output against exactly these two definitions.
     */
    private static final String ITEMS = """
            spada:
              material: IRON_SWORD
              name: "<red>Spada"
              tags: [arma]
              behaviours:
                right-click: ["message destro"]
                left-click:
                  cancel: false
                  actions: ["message sinistro"]
                click-entity: ["message-target preso da <player>"]
                drop: ["message resta con te"]
            mela:
              material: APPLE
              behaviours:
                consume: ["message gnam"]
            """;

    @Test
    void givesItemsInStackSizedBatches() {
        try (TestServer s = new TestServer(dir, "items/t.yml", ITEMS)) {
            // The first give comes from the console with a target and a count. The second is sent
            // as Steve with only a count, so Steve is both sender and target.
            String out = s.text("join Steve op", "scus item give spada Steve 3", "as Steve scus item give mela 130", "info Steve");
            assertTrue(out.contains("[console] Dato 3x spada a Steve."), out);
            // A console give also tells the receiving player, which is why Steve's chat holds a
            // line for it.
            assertTrue(out.contains("[Steve chat] Hai ricevuto 3x spada."), out);
            assertTrue(out.contains("[Steve chat] Dato 130x mela a Steve."), out);
            // a sword does not stack: three slots; apples go 64 + 64 + 2
            assertTrue(out.contains("[0] Spada (IRON_SWORD) x1\n  [1] Spada (IRON_SWORD) x1\n  [2] Spada (IRON_SWORD) x1\n"
                    + "  [3] APPLE x64\n  [4] APPLE x64\n  [5] APPLE x2"), out);
            // at most 2304 (36 stacks): what does not fit lands at the feet
            out = s.text("as Steve scus item give mela 99999", "entities");
            // 99999 is capped at 2304, so that is the count reported. With six slots already used
            // the capped amount does not all fit, and the overflow shows up among the entities as
            // dropped 64-apple stacks.
            assertTrue(out.contains("Dato 2304x mela a Steve."), out);
            assertTrue(out.contains("[Steve chat] Inventario pieno: il resto e' a terra."), out);
            assertTrue(out.contains("item APPLE x64"), out);
        }
    }

    @Test
    void giveRefusesBadRequests() {
        try (TestServer s = new TestServer(dir, "items/t.yml", ITEMS)) {
            s.run("join Alex");
            // Alex is not op and gets only this node: enough to run /scus, not enough to give.
            Server.get().player("Alex").permissions().add("shadowcustomizer.use");
            // Each expected line answers one command, in order. From the console, "spada 2" reads
            // the 2 as the quantity, which leaves no player to give to, so the in-game-only reply
            // comes back.
            assertEquals(List.of("[console] Uso: /scus item give <id> [giocatore] [quantita']",
                            "[console] Non esiste un item nope.",
                            "[console] Nessun giocatore online si chiama Bob.",
                            "[console] Questo comando si usa solo in gioco.",
                            "[Alex chat] Non hai il permesso per farlo (shadowcustomizer.admin.give)"),
                    s.run("scus item give", "scus item give nope Alex", "scus item give spada Bob", "scus item give spada 2",
                            "as Alex scus item give spada"));
        }
    }

    @Test
    void listsAndDescribesItems() {
        // A file holding only config-version yields no items, so the empty-list reply is printed
        // instead of a header.
        try (TestServer s = new TestServer(dir, "items/esempi.yml", "config-version: 1\n")) {
            assertEquals("[console] Non ci sono item personalizzati.", s.text("scus item list"));
        }
        // A second server over the same directory, with the same path now holding ITEMS.
        try (TestServer s = new TestServer(dir, "items/esempi.yml", ITEMS)) {
            // The header counts the definitions, and the entries follow their order in the file.
            assertEquals(List.of("[console] Item personalizzati (2):", "[console] - spada", "[console] - mela"), s.run("scus item list"));
            String out = s.text("join Steve op", "as Steve scus item list");
            // For a player with give rights, each entry carries a clickable button that runs the
            // give command for that id.
            assertTrue(out.contains("[Steve chat] - spada [Dai]\n[Steve button] [Dai] -> /scus item give spada"), out);
            out = s.text("scus item info spada", "scus item info nope");
            // Model and revision vary, so they are matched loosely. Behaviour order is not fixed,
            // so the pattern accepts any of the four names first and then three more, with the
            // lookahead only ruling out a repeat of the first.
            assertTrue(out.matches("(?s)\\[console] Item spada\n\\[console] File: items/esempi.yml\n\\[console] Materiale: IRON_SWORD\n"
                    + "\\[console] Modello: .*\n\\[console] Revisione: \\d+\n"
                    + "\\[console] Comportamenti: (right-click|left-click|click-entity|drop)(, (?!\\1)[a-z-]+){3}\n\\[console] Tag: arma\n"
                    + "\\[console] Non esiste un item nope\\."), out);
        }
    }

    @Test
    void diagnosesAndRefreshesTheHeldItem() {
        try (TestServer s = new TestServer(dir, "items/t.yml", ITEMS)) {
            // hand and refresh are both tried with an empty hand first, then hand again on the
            // freshly given spada.
            String out = s.text("join Steve op", "as Steve scus item hand", "as Steve scus item refresh",
                    "as Steve scus item give spada", "as Steve scus item hand");
            // Exactly two not-custom replies means the third query, on spada, was recognised.
            assertEquals(2, out.split("L'oggetto in mano non e' un item personalizzato", -1).length - 1, out);
            // The backreference requires the stored revision to equal the current one right after
            // giving.
            assertTrue(out.matches("(?s).*Item: spada\n\\[Steve chat] Revisione: (\\d+) \\(attuale \\1\\)"), out);

            // Changing the name changes the definition, so after the reload the held spada no
            // longer matches the current revision.
            s.write("items/t.yml", ITEMS.replace("<red>Spada", "<gold>Spada nuova"));
            out = s.text("scus reload", "as Steve scus item hand", "as Steve scus item refresh");
            // The negative lookahead asserts that the current revision differs from the one stored
            // on the held item, which is then reported as outdated.
            assertTrue(out.matches("(?s).*Revisione: (\\d+) \\(attuale (?!\\1\\))\\d+\\)\n\\[Steve chat] L'item e' vecchio.*"), out);
            assertTrue(out.contains("[Steve chat] Sostituire l'item in mano con un spada nuovo?"), out);
            // Confirming replaces the item: the new name shows in slot 0, and hand no longer calls
            // it outdated.
            out = s.text("as Steve scusconfirm " + token(out), "as Steve scus item hand", "info Steve");
            assertTrue(out.contains("[Steve chat] Item spada aggiornato."), out);
            assertFalse(out.contains("vecchio"), out);
            assertTrue(out.contains("[0] Spada nuova (IRON_SWORD) x1"), out);
            // the hand changed before the answer: what is held now stays
            out = s.text("as Steve scus item give mela", "as Steve scus item refresh");
            // Switching to slot 1 between the question and the answer makes the confirmation
            // expire, and the apple now in hand is left as it was.
            out = s.text("slot Steve 1", "as Steve scusconfirm " + token(out), "info Steve");
            assertTrue(out.contains("[Steve chat] Questa richiesta e' scaduta") && out.contains("[1] APPLE x1"), out);

            // Rewriting the file without spada leaves the held item with no definition after the
            // reload. hand prints "?" for the current revision, and both hand and refresh report
            // the missing definition.
            s.write("items/t.yml", "altro:\n  material: STONE\n");
            out = s.text("scus reload", "as Steve scus item hand", "as Steve scus item refresh");
            assertTrue(out.contains("(attuale ?)\n[Steve chat] La definizione di questo item non esiste piu'.\n"
                    + "[Steve chat] La definizione di questo item non esiste piu'."), out);
        }
    }

    @Test
    void triggersRunTheirActions() {
        try (TestServer s = new TestServer(dir, "items/t.yml", ITEMS)) {
            // Steve holds spada in slot 0 and mela in slot 1; Alex is there to be clicked.
            s.run("join Steve op", "join Alex", "as Steve scus item give spada", "as Steve scus item give mela");
            String out = s.text("use Steve", "left Steve", "use Steve Alex", "drop Steve", "slot Steve 1", "eat Steve");
            // The host lines show each trigger's effect on the event. Right-click denies the item
            // use by default, while left-click with cancel: false lets it through. The entity
            // click sends its message to Alex with <player> as Steve and is cancelled. The drop is
            // cancelled, and eating goes ahead after its action.
            assertEquals(List.of("[Steve chat] destro", "[host] Steve right_click_air (HAND), oggetto negato",
                    "[Steve chat] sinistro", "[host] Steve left_click_air (HAND), oggetto ok",
                    "[Alex chat] preso da Steve", "[host] Steve clic destro su #2 player Alex: annullato",
                    "[Steve chat] resta con te", "[host] Steve non riesce a buttare Spada (IRON_SWORD) x1: annullato",
                    "[host] Steve tiene lo slot 1: APPLE x1", "[Steve chat] gnam", "[host] Steve consuma APPLE"), List.of(out.split("\n")));
        }
    }

    @Test
    void behaviourGates() {
        // sigillo gates all use on an item permission, and each trigger has its own rule.
        // Right-click has a one-minute cooldown and also consumes, left-click needs a separate
        // permission, and drop has a zero chance. zappa costs 200 durability per right-click.
        try (TestServer s = new TestServer(dir, "items/t.yml", """
                sigillo:
                  material: PAPER
                  permission: sc.sigillo
                  behaviours:
                    right-click:
                      cooldown: 1m
                      consume: true
                      actions: ["message pronto"]
                    left-click:
                      permission: sc.sinistro
                      actions: ["message sinistro"]
                    drop:
                      chance: 0
                      actions: ["message mai"]
                zappa:
                  material: IRON_SHOVEL
                  behaviours:
                    right-click:
                      durability-cost: 200
                      actions: ["message zap"]
                """)) {
            s.run("join Alex", "scus item give sigillo Alex 3");
            // Without sc.sigillo the first use is refused outright.
            assertEquals("[Alex chat] Non puoi usare sigillo.", s.run("use Alex").get(0));
            Server.get().player("Alex").permissions().add("sc.sigillo");
            // The commands are two uses, a left-click without sc.sinistro and a drop. Only the
            // first use runs; the second hits the cooldown.
            String out = s.text("use Alex", "use Alex", "left Alex", "drop Alex", "info Alex");
            assertEquals(1, out.split("pronto", -1).length - 1, out);
            // The remaining time is shown with one decimal and may already be below 60 when
            // printed, hence 60 or 59.
            assertTrue(out.matches("(?s).*\\[Alex actionbar] Aspetta ancora (60|59),\\ds\n.*"), out);
            assertFalse(out.contains("sinistro") || out.contains("mai"), out);
            // consumed once by the one use that ran; the drop was cancelled without running anything
            assertTrue(out.contains("[0] PAPER x2"), out);
            Server.get().player("Alex").permissions().add("sc.sinistro");
            // Once sc.sinistro is granted, the same left-click runs.
            assertEquals("[Alex chat] sinistro", s.run("left Alex").get(0));

            // zappa lands in slot 1 and is selected. The action runs on both uses; the shovel is
            // still listed after the first use and gone from the inventory after the second.
            out = s.text("scus item give zappa Alex", "slot Alex 1", "use Alex", "info Alex", "use Alex", "info Alex");
            assertTrue(out.contains("[1] IRON_SHOVEL x1"), out);
            assertEquals(2, out.split("chat] zap\n", -1).length - 1, out);
            assertFalse(out.substring(out.lastIndexOf("chat] zap")).contains("IRON_SHOVEL"), out);
        }
    }

    @Test
    void nonPlaceableItemsAreNotPlaced() {
        // pietra has no placeable key and cannot be placed; mattone sets placeable: true.
        try (TestServer s = new TestServer(dir, "items/t.yml", """
                pietra:
                  material: STONE
                mattone:
                  material: COBBLESTONE
                  placeable: true
                """)) {
            s.run("join Steve", "scus item give pietra Steve", "scus item give mattone Steve");
            // Right-clicking the block with pietra keeps the block interaction but denies the
            // item, and the place itself is then cancelled with a chat notice.
            assertEquals(List.of("[Steve chat] pietra non si puo' piazzare.",
                    "[host] Steve right_click_block (HAND) su world 0 64 0: blocco ok, oggetto negato",
                    "[host] Steve non riesce a piazzare STONE x1: annullato"), s.run("use Steve 0 64 0", "place Steve 0 64 0"));
            // With mattone selected, both the click and the place go through, and the block
            // appears in the world.
            assertEquals(List.of("[host] Steve tiene lo slot 1: COBBLESTONE x1", "[host] Steve right_click_block (HAND) su world 0 64 0: blocco ok, oggetto ok",
                    "[host] world 0 64 0: minecraft:cobblestone"), s.run("slot Steve 1", "use Steve 0 64 0", "place Steve 0 64 0"));
        }
    }

    @Test
    void holdRunsWhileHeld() {
        // amuleto fires every 5 ticks, faster than the hold period; lento uses the default
        // interval.
        try (TestServer s = new TestServer(dir, "items/t.yml", """
                amuleto:
                  material: FEATHER
                  behaviours:
                    hold:
                      interval: 5
                      actions: ["actionbar tenuto"]
                lento:
                  material: STICK
                  behaviours:
                    hold: ["actionbar lento"]
                """)) {
            s.run("join Steve", "scus item give amuleto Steve", "scus item give lento Steve");
            // every items.hold-period-ticks (10): four times in 40 ticks
            assertEquals(4, s.text("wait 40").split("\\[Steve actionbar] tenuto", -1).length - 1);
            // the default interval (20 ticks) is longer than the period: it gates, so not every period
            String out = s.text("slot Steve 1", "wait 40");
            assertFalse(out.contains("tenuto"), out);
            int slow = out.split("\\[Steve actionbar] lento", -1).length - 1;
            // How many 20-tick gates fall inside the 40-tick window depends on where the gate sits
            // against the period, so only a range is checked.
            assertTrue(slow >= 1 && slow < 4, out);
            // Slot 2 is empty, so no hold action runs.
            assertFalse(s.text("slot Steve 2", "wait 40").contains("actionbar"));
        }
    }

    @Test
    void registryRules() {
        // a.yml holds one valid item and three broken ones: an unknown material, WATER, and a
        // scalar instead of a section. b.yml repeats SPADA in upper case, and gives oro a
        // namespaced, hyphenated material plus an unknown behaviour and an empty one.
        try (TestServer s = new TestServer(dir, "items/a.yml", """
                spada:
                  material: IRON_SWORD
                sasso:
                  material: ROCCIA
                acqua:
                  material: WATER
                piatto: 3
                """, "items/b.yml", """
                SPADA:
                  material: STONE
                oro:
                  material: minecraft:golden-sword
                  behaviours:
                    volare: ["message no"]
                    drop: {}
                """)) {
            // startup returns the load log, where each problem is reported as file -> id.
            String log = s.startup();
            // Ids clash regardless of case: the definition from a.yml is kept and the one in b.yml
            // is ignored.
            assertTrue(log.contains("items/b.yml -> SPADA: id gia' definito in items/a.yml, questo viene ignorato"), log);
            assertTrue(log.contains("items/a.yml -> sasso: manca 'materiale'"), log);
            // Only the fact that acqua is reported is checked, not the reason text.
            assertTrue(log.contains("items/a.yml -> acqua"), log);
            assertTrue(log.contains("items/a.yml -> piatto: non e' una sezione"), log);
            // Rejected entries are not registered. The unknown-item reply comes back even though
            // no player x exists, so the id is checked before the player.
            assertEquals(List.of("[console] Non esiste un item sasso.", "[console] Non esiste un item acqua."),
                    s.run("scus item give sasso x", "scus item give acqua x"));
            assertTrue(log.contains("items/b.yml -> oro: comportamenti.volare"), log);
            assertTrue(log.contains("items/b.yml -> oro -> comportamenti.drop: non ha nessuna azione"), log);
            String out = s.text("scus item info spada", "scus item info oro");
            // minecraft:golden-sword is accepted and normalised to GOLDEN_SWORD.
            assertTrue(out.contains("Materiale: IRON_SWORD") && out.contains("Materiale: GOLDEN_SWORD"), out);
            // Both of oro's behaviours were dropped, leaving none to list.
            assertTrue(out.endsWith("Comportamenti: -"), out);
        }
    }
}
