/*
 * Checks custom mobs by starting a TestServer whose mobs/esempi.yml is replaced with MOBS and
 * whose items gain a looting sword, then spawning, hitting, killing and waiting through scripted
 * commands. Entities are numbered in order of appearance: Steve joins first as #1, so mobs spawned
 * after him are #2, #3 and so on. "kill N [by P]" and "hit A B" refer to those numbers. Results
 * are read from entities, info, "scus status" and "scus diag", and a kill is confirmed with the
 * token CommandTest.token takes from the question.
 */
package net.lorletix.customizer;

import static net.lorletix.customizer.CommandTest.token;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom mobs: spawn, list, info, kill, death drops, hit actions, the boss gate, reload, parser problems. */
class MobTest {

    /** Replaces the bundled mobs: five definitions, the free cap. */
    static final String MOBS = """
            bruto:
              type: zombie
              name: "<red>Bruto"
              health: 10
              equipment:
                head: {material: iron_helmet, drop-chance: 1.0}
              drops:
                - "diamond 2"
                - "# commento"
                - "emerald 1 player-only=true"
                - "gold_ingot 3 3 0 looting=1"
                - "coal 1 1 0,0"
                - "bone min=4 max=4 chance=1"
                - "nonesiste 1"
              experience: 7
              on:
                death: ["message Addio <player>"]
                hit: ["potion poison 60 2 on=target"]
                damaged: ["message <target> mi ha colpito"]
            capo:
              type: wither-skeleton
              name: Capo
              health: 10
              boss: true
              boss-bar: {title: "Il Capo", range: 64}
              phases:
                furia: {below: 0.9, on-enter: ["broadcast FASE <fase>"]}
              abilities:
                urlo: {every: 1s, needs-target: false, actions: ["broadcast URLO"]}
            nudo:
              type: zombie
              equipment:
                head: {material: iron_helmet, drop-chance: 1.0}
            statua:
              type: armor_stand
            strano:
              type: not_a_type
            """;

    /**
     * spada_fortuna carries looting 2, which bruto's looting-gated drop entry needs.
     */
    static final String ITEMS = """
            spada_fortuna:
              material: diamond_sword
              enchantments: {looting: 2}
            """;

    /**
     * The base pairs come first and any extra path/content pairs follow, so a test can add files
     * such as config.yml.
     */
    private static TestServer server(Path dir, String... more) {
        return new TestServer(dir, Stream.concat(Stream.of("mobs/esempi.yml", MOBS, "items/prove.yml", ITEMS), Stream.of(more))
                .toArray(String[]::new));
    }

    @Test
    void spawnDressesTheMobAtThePlayer(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // The two bruto spawns become #2 and #3, each taking its name and health from the
            // definition.
            String out = s.text("join Steve op", "as Steve scus mob spawn bruto 2", "entities");
            assertTrue(out.contains("[Steve chat] Evocato 2x bruto."), out);
            assertTrue(out.contains("#2 zombie Bruto, salute 10"), out);
            assertTrue(out.contains("#3 zombie Bruto, salute 10"), out);
        }
    }

    @Test
    void spawnRefusesUnknownIdsAndReportsBadTypesAndTheCap(@TempDir Path dir) {
        // max-live 10 caps how many custom mobs can be alive at once.
        try (TestServer s = server(dir, "config.yml", "mobs:\n  max-live: 10\n")) {
            String out = s.text("join Steve op", "as Steve scus mob spawn nessuno",
                    "as Steve scus mob spawn statua", "as Steve scus mob spawn strano", "as Steve scus mob spawn bruto 99",
                    "entities", "scus diag");
            assertTrue(out.contains("[Steve chat] Non esiste un mob nessuno."), out);
            // The count of 99 is reported as 50, but only 10 of those exist. The entity count of
            // 11 is Steve plus the cap, and diag records the other 40 as refused.
            assertTrue(out.contains("[Steve chat] Evocato 50x bruto."), out);
            assertTrue(out.contains("[host] entita': 11"), out);
            // statua is an armor stand, not a mob, so nothing spawns and diag notes it. strano's
            // unknown type is listed with the mob that uses it.
            assertFalse(out.contains("armor_stand"), out);
            assertTrue(out.contains("tetto dei mob=10 x40"), out);
            assertTrue(out.contains("nome-sconosciuto tipo di entita'=NOT_A_TYPE x1 - usato dal mob strano"), out);
            assertTrue(out.contains("tipo di entita'=ARMOR_STAND x1 - non e' un mob"), out);
        }
    }

    @Test
    void listAndInfoShowTheDefinitions(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            String out = s.text("scus mob list", "join Steve op", "as Steve scus mob list", "scus mob info capo",
                    "scus mob info nessuno");
            // The header counts all five definitions, and capo is tagged as a boss.
            assertTrue(out.contains("[console] Mob personalizzati (5):\n[console] - bruto\n[console] - capo [boss]\n"
                    + "[console] - nudo\n"), out);
            // For an op, each entry carries a spawn button.
            assertTrue(out.contains("[Steve button] [Evoca] -> /scus mob spawn capo"), out);
            // capo has no drops list, hence Drop: 0, and its health is shown as a decimal.
            assertTrue(out.contains("[console] Mob capo\n[console] File: mobs/esempi.yml\n[console] Tipo: WITHER_SKELETON\n"
                    + "[console] Vita: 10.0\n[console] Boss: si'\n[console] Fasi: 1\n[console] Drop: 0"), out);
            assertTrue(out.contains("[console] Non esiste un mob nessuno."), out);
        }
        // A subdirectory gives a fresh server whose only mobs file has no definitions.
        try (TestServer s = new TestServer(dir.resolve("vuoto"), "mobs/esempi.yml", "config-version: 1\n")) {
            assertEquals(List.of("[console] Non ci sono mob personalizzati."), s.run("scus mob list"));
        }
    }

    @Test
    void killRemovesEveryLivingInstanceOnceConfirmed(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // The two bruto become #2 and #3, and nudo becomes #4.
            s.run("join Steve op", "as Steve scus mob spawn bruto 2", "as Steve scus mob spawn nudo");
            String asked = s.text("as Steve scus mob kill bruto");
            assertTrue(asked.contains("[Steve chat] Eliminare 2 mob bruto?"), asked);
            String out = s.text("as Steve scusconfirm " + token(asked), "entities", "scus status");
            assertTrue(out.contains("[Steve chat] Eliminati 2 mob bruto."), out);
            // Only Steve and nudo remain, and status still tracks nudo as living.
            assertTrue(out.contains("[host] entita': 2\n  #1 player Steve, salute 20\n  #4 zombie Zombie"), out);
            assertTrue(out.contains("[console] Mob vivi: 1"), out);
        }
    }

    @Test
    void killAsksForAnIdAndLivingMobs(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // Without an id the usage is printed. With no bruto spawned yet, there is nothing to
            // kill.
            String out = s.text("join Steve op", "as Steve scus mob kill", "as Steve scus mob kill bruto");
            assertTrue(out.contains("[Steve chat] Uso: /scus mob kill <id>"), out);
            assertTrue(out.contains("[Steve chat] Non c'e' nessun bruto vivo."), out);
        }
    }

    @Test
    void deathDropsTheTableWithExperienceAndDeathActions(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // Steve is credited with the kill, so the player-only emerald drops and <player>
            // becomes Steve. The fixed min=4 max=4 entry gives exactly four bones.
            String out = s.text("join Steve op", "as Steve scus mob spawn bruto", "kill 2 by Steve", "entities", "info Steve");
            assertTrue(out.contains("[Steve chat] Addio Steve"), out);
            assertTrue(out.contains("item DIAMOND x2"), out);
            assertTrue(out.contains("item BONE x4"), out);
            assertTrue(out.contains("item EMERALD x1"), out);
            // With a drop table, the helmet does not drop despite its drop-chance of 1.0. The coal
            // line does not drop, and the gold needs looting that Steve does not have here.
            assertFalse(out.contains("IRON_HELMET") || out.contains("COAL") || out.contains("GOLD"), out);
            assertTrue(out.contains(", esperienza 7"), out);
        }
    }

    @Test
    void dropTableRulesPlayerOnlyLootingAndUnknownItems(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            s.run("join Steve op", "as Steve scus mob spawn bruto 2", "as Steve scus mob spawn nudo",
                    "as Steve scus item give spada_fortuna");
            // This kill has no player, so only the unconditional diamonds drop: neither the
            // player-only emerald nor the looting-gated gold.
            String alone = s.text("kill 2", "entities");
            assertTrue(alone.contains("item DIAMOND x2"), alone);
            assertFalse(alone.contains("EMERALD") || alone.contains("GOLD_INGOT"), alone);
            // Steve holds spada_fortuna in the selected slot, so the looting entry drops its three
            // ingots; the coal still does not drop.
            String looted = s.text("kill 3 by Steve", "entities");
            assertTrue(looted.contains("item GOLD_INGOT x3"), looted);
            assertFalse(looted.contains("COAL"), looted);
            // nudo has equipment but no drop table, so its helmet drops by the plain drop-chance.
            // The unknown item nonesiste is counted in diag once per bruto death, hence x2.
            String vanilla = s.text("kill 4 by Steve", "entities", "info Steve", "scus diag");
            assertTrue(vanilla.contains("item IRON_HELMET x1"), vanilla);
            assertTrue(vanilla.contains(", esperienza 7"), vanilla);
            assertTrue(vanilla.contains("[console] - item nonesiste x2 - drop del mob bruto"), vanilla);
        }
    }

    @Test
    void hitActionsRunForTheMobAndForWhoeverHitsIt(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // "hit 2 Steve" is bruto striking Steve, which runs its hit action on Steve. "hit 3
            // Steve" is nudo, which has no such action. "hit Steve 2" is Steve striking bruto,
            // which runs damaged with <target> as Steve.
            String out = s.text("join Steve op", "as Steve scus mob spawn bruto", "as Steve scus mob spawn nudo",
                    "hit 2 Steve", "hit 3 Steve", "hit Steve 2", "info Steve");
            assertTrue(out.contains("[Steve chat] Steve mi ha colpito"), out);
            assertTrue(out.contains("  effetto poison 2 per 60 tick"), out);
            // A single effect line shows the poison came only from bruto.
            assertEquals(1, out.split("effetto ", -1).length - 1, out);
        }
    }

    @Test
    void bossesStayPlainMobsInTheFreeTier(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            // The startup summary still counts capo as a boss.
            assertTrue(s.startup().contains("| Mob          5 (1 boss)"));
            // The waits give the ability's one-second timer time to fire, and the hit brings capo
            // to 9 of 10 health. Even so, no boss bar, ability broadcast or phase broadcast
            // appears.
            String out = s.text("join Steve op", "as Steve scus mob spawn capo", "wait 60", "hit Steve 2", "wait 40",
                    "entities");
            assertTrue(out.contains("[Steve chat] Evocato 1x capo."), out);
            assertTrue(out.contains("#2 wither_skeleton Capo, salute 9"), out);
            assertFalse(out.contains("bossbar") || out.contains("URLO") || out.contains("FASE"), out);
        }
    }

    @Test
    void livingMobsStayTrackedAcrossReload(@TempDir Path dir) {
        try (TestServer s = server(dir)) {
            s.run("join Steve op", "as Steve scus mob spawn bruto 2");
            // After the reload, the two living bruto are still counted by status and found by
            // kill.
            String out = s.text("scus reload", "scus status", "as Steve scus mob kill bruto");
            assertTrue(out.contains("[console] Mob vivi: 2"), out);
            assertTrue(out.contains("[Steve chat] Eliminare 2 mob bruto?"), out);
            // Renaming bruto leaves the living instances without a definition.
            s.write("mobs/esempi.yml", MOBS.replace("bruto:", "altro:"));
            // The orphaned #2 dies like a plain mob: its helmet drops but not the table's
            // diamonds. One instance stays living, and diag lists the id found on it.
            out = s.text("scus reload", "kill 2 by Steve", "entities", "scus status", "scus diag");
            assertTrue(out.contains("item IRON_HELMET x1"), out);
            assertFalse(out.contains("DIAMOND"), out);
            assertTrue(out.contains("[console] Mob vivi: 1"), out);
            assertTrue(out.contains("[console] - mob bruto x1 - trovato su un'entita' viva"), out);
        }
    }

    @Test
    void parserProblemsAreListedInDiag(@TempDir Path dir) {
        // This server keeps the shipped mobs file, so guardiano clashes with the definition there.
        try (TestServer s = new TestServer(dir, "mobs/prove.yml", """
                senza_tipo:
                  name: x
                veloce:
                  type: zombie
                  speed: 0.9
                  abilities:
                    muta: {every: 1s}
                  phases:
                    oltre: {below: 2}
                guardiano:
                  type: zombie
                solo: 5
                """)) {
            String out = s.text("scus diag", "scus mob list");
            // Each broken definition is reported by file and id: a missing type, the speed value,
            // an ability with no actions, a phase threshold of 2, and a scalar entry.
            assertTrue(out.contains("mobs/prove.yml -> senza_tipo: manca 'type'"), out);
            assertTrue(out.contains("mobs/prove.yml -> veloce: speed = 0.9"), out);
            assertTrue(out.contains("muta: nessuna azione"), out);
            assertTrue(out.contains("oltre.sotto"), out);
            assertTrue(out.contains("mobs/prove.yml -> guardiano: id gia' definito in mobs/esempi.yml"), out);
            assertTrue(out.contains("mobs/prove.yml -> solo: non e' una sezione"), out);
            // veloce is still listed despite its reported speed.
            assertTrue(out.contains("[console] - veloce"), out);
        }
    }
}
