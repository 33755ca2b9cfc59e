/*
 * Drives a stub server through scripted console lines and checks the chat, world events, entity
 * state and diagnostics produced by action lines attached to item, mob and enchantment triggers.
 * Each test builds a fresh server from the shared item and mob YAML plus any extra files, with
 * Steve online as an operator. It then fires use, left, hit or drop inputs and asserts on the
 * captured text or on the stub entities.
 */
package net.lorletix.customizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.Server;

/** Every verb of the action engine, run from item behaviours, and how action lines and numbers are read. */
class ActionTest {

    /**
     * Each test gets its own empty folder, so files written by one server never reach the next.
     */
    @TempDir
    Path dir;

    /**
     * The trigger lists also cover parsing edges: an unknown verb, runs of spaces kept in the
     * message text, a key starting with a digit and a quoted x=2 that both stay positional, and an
     * oversized particle count.
     */
    private static final String ITEMS = """
            voce:
              material: BLAZE_ROD
              behaviours:
                right-click:
                  - "message Ciao <player> a <x> <y> <z> in <world>"
                  - "bogus 1"
                  - "msg  testo   con  spazi"
                  - "broadcast <gold><player> parla"
                  - "actionbar <gold>Barra"
                  - 'title 1=uno "<gold>Ben fatto, x=2" STAY=3000'
                  - "sound entity.player.burp 0.5 2"
                  - "particle flame 7 0.2"
                  - "particle portal 5000"
            corpo:
              material: STICK
              behaviours:
                right-click:
                  - "potion speed 100 2"
                  - "potion haste"
                  - "remove-potion haste"
                  - "damage 6"
                  - "heal 2"
                  - "feed -8"
                  - "feed 3"
                  - "fire 50"
                  - "xp 7"
                  - "experience 2"
                  - "velocity 2 0.5"
                left-click: ["extinguish", "heal 100", "lightning", "remove"]
                click-entity:
                  - "message-target Ti ha preso <player>"
                  - "effect slowness 100 2 on=target"
                  - "ignite 80 on=target"
                  - "launch 2 1 on=target"
                  - "damage 3 on=victim"
            bacchetta:
              material: FEATHER
              behaviours:
                right-click: ["spawn bersaglio"]
                left-click: ["push 2 10", "damage-nearby 4 radius=10"]
                drop: ["pull 1 10"]
                click-entity: ["lightning damage=true", "explode 2 fire=true"]
            borsa:
              material: GOLD_NUGGET
              behaviours:
                right-click:
                  - "command /scus item hand"
                  - "console scus item give mela <player> 2"
                  - "give mela 3"
                  - "drop mela 2"
                  - "give nope"
                  - "money 25"
                  - "pay 5"
                  - "take-money 10"
                  - "take-money 100"
                  - "message fatto"
                left-click: ["consume"]
            piccone:
              material: IRON_PICKAXE
              behaviours:
                right-click: ["durability 200"]
            mela:
              material: APPLE
            """;

    /**
     * bersaglio is what the wand spawns, with 30 health; fantasma runs remove when it is damaged.
     */
    private static final String MOBS = """
            bersaglio:
              type: ZOMBIE
              stats:
                health: 30
            fantasma:
              type: ZOMBIE
              on:
                damaged: ["remove"]
            """;

    private TestServer server(boolean economy, String... more) {
        // The varargs are path and content pairs; the shared items and mobs files come first, then
        // the extras.
        TestServer s = new TestServer(dir, economy, Stream.concat(Stream.of("items/t.yml", ITEMS, "mobs/t.yml", MOBS), Stream.of(more))
                .toArray(String[]::new));
        // Every test starts with Steve online as an operator.
        s.run("join Steve op");
        return s;
    }

    private static Player player(String name) {
        return Server.get().player(name);
    }

    @Test
    void chatTitleSoundAndParticles() {
        try (TestServer s = server(false)) {
            String out = s.text("join Alex", "scus item give voce Steve", "use Steve", "scus diag");
            // Message placeholders take the block position 0 64 0, while particles land at the
            // block centre 0.5 64 0.5. The bogus line is warned about and skipped without stopping
            // later lines, colour tags do not show in the stub output, and 5000 portal particles
            // come out as 2000.
            assertTrue(out.contains("""
                    [Steve chat] Ciao Steve a 0 64 0 in world
                    [ShadowCustomizer] WARN: Non so cosa sia action 'bogus' (non e' un verbo che conosco: bogus 1). Quella riga viene saltata, il resto no.
                    [Steve chat] testo   con  spazi
                    [Steve chat] Steve parla
                    [Alex chat] Steve parla
                    [Steve actionbar] Barra
                    [Steve title] 1=uno | Ben fatto, x=2
                    [world sound] minecraft:entity.player.burp 0.5 2
                    [world particle] flame 0.5 64 0.5 7
                    [world particle] portal 0.5 64 0.5 2000
                    """), out);
            // The skipped verb is also counted once in the diagnostics under unknown names.
            assertTrue(out.contains("- nome-sconosciuto action=bogus x1"), out);
        }
    }

    @Test
    void effectsOnTheUserAndOnAClickedEntity() {
        try (TestServer s = server(false)) {
            // Health 20 minus damage 6 plus heal 2 gives 16; food 20 minus 8 plus 3 gives 15.
            String out = s.text("scus item give corpo Steve", "use Steve", "info Steve");
            assertTrue(out.contains("salute 16/20, fame 15,"), out);
            // Only speed is listed, directly before the first inventory slot, because haste is
            // added and then removed.
            assertTrue(out.contains("  effetto speed 2 per 100 tick\n  [0]"), out);
            Player steve = player("Steve");
            assertEquals(50, steve.getFireTicks());
            // xp 7 plus experience 2.
            assertEquals(9, steve.getTotalExperience());
            assertEquals(0, steve.getVelocity().getX(), 1e-9);
            assertEquals(0.5, steve.getVelocity().getY(), 1e-9);
            // velocity 2 0.5 puts the first number on z and the second on y, leaving x at zero.
            assertEquals(2, steve.getVelocity().getZ(), 1e-9);

            // extinguish clears the 50 fire ticks, heal 100 stops at the 20 maximum, lightning
            // only shows an effect, and remove leaves the player in place.
            out = s.text("left Steve", "info Steve");
            assertTrue(out.contains("[world lightning-effect] 0.5 64 0.5"), out);
            assertTrue(out.contains("salute 20/20"), out);
            assertEquals(0, steve.getFireTicks());
            assertTrue(steve.isValid(), "remove never takes a player out");

            out = s.text("join Alex", "use Steve Alex", "info Alex");
            assertTrue(out.contains("[Alex chat] Ti ha preso Steve"), out);
            // damage 3 on=victim takes Alex from 20 to 17, and the slowness lands on Alex, not
            // Steve.
            assertTrue(out.contains("salute 17/20") && out.contains("effetto slowness 2 per 100 tick"), out);
            Player alex = player("Alex");
            assertEquals(80, alex.getFireTicks());
            // launch 2 1 on=target sets 1 upward and 2 along z on the clicked player.
            assertEquals(1, alex.getVelocity().getY(), 1e-9);
            assertEquals(2, alex.getVelocity().getZ(), 1e-9);
        }
    }

    @Test
    void areaActionsSpawnAndRemove() {
        try (TestServer s = server(false, "config.yml", "abilities:\n  max-radius: 2\n")) {
            // Each use spawns one zombie at the clicked spot, one at x 1 and one at x 6, each with
            // 30 health from its stats.
            s.run("scus item give bacchetta Steve", "use Steve 1 64 0", "use Steve 6 64 0");
            Entity near = Server.get().entity(2);
            Entity far = Server.get().entity(3);
            assertEquals(List.of("[host] entita': 3", "  #1 player Steve, salute 20", "  #2 zombie Zombie, salute 30",
                    "  #3 zombie Zombie, salute 30"), s.run("entities"));
            // radius 10 is capped at 2: only the near one moves and is hurt; the user is spared
            s.run("left Steve");
            // The push strength of 2 times the x share of the unit direction away from Steve,
            // 1/√1.25, gives about 1.79, with 0.35 upward.
            assertEquals(2 / Math.sqrt(1.25), near.getVelocity().getX(), 1e-9);
            assertEquals(0.35, near.getVelocity().getY(), 1e-9);
            assertEquals(0, far.getVelocity().lengthSquared(), 1e-9);
            // damage-nearby 4 takes the near zombie from 30 to 26 and leaves Steve and the far one
            // untouched.
            assertEquals(List.of("  #1 player Steve, salute 20", "  #2 zombie Zombie, salute 26", "  #3 zombie Zombie, salute 30"),
                    s.run("entities").subList(1, 4));
            s.run("drop Steve");
            // pull 1 points back towards Steve, -1/√1.25 on x, with 0.2 upward.
            assertEquals(-1 / Math.sqrt(1.25), near.getVelocity().getX(), 1e-9);
            assertEquals(0.2, near.getVelocity().getY(), 1e-9);

            String out = s.text("use Steve 3");
            // Clicking the far zombie strikes real lightning and then a power 2 explosion at its
            // position, in that order.
            assertTrue(out.contains("[world lightning] 6.5 64.5 0.5\n[world explosion] 6.5 64.5 0.5 2"), out);
            assertEquals(160, far.getFireTicks());

            s.run("as Steve scus mob spawn fantasma");
            List<Entity> all = Server.get().world().getEntities();
            Entity ghost = all.get(all.size() - 1);
            // The ghost's damaged trigger runs remove, so a single hit leaves it dead.
            assertTrue(s.text("hit Steve " + ghost.getEntityId()).contains("morto"));
            assertTrue(ghost.isDead());
        }
    }

    @Test
    void commandsItemsAndMoney() {
        try (TestServer s = server(true)) {
            // Three nuggets are given; the console gives 2 apples and give mela 3 adds 3 more,
            // making 5; drop mela 2 leaves 2 on the ground. Money 25 plus pay 5 minus take-money
            // 10 leaves 20, and take-money 100 does not go through, yet the final message still
            // runs.
            String out = s.text("scus item give borsa Steve 3", "use Steve", "scus diag", "info Steve", "entities");
            assertTrue(out.contains("[Steve chat] Item: borsa"), out);
            assertTrue(out.contains("[console] Dato 2x mela a Steve.\n[Steve chat] Hai ricevuto 2x mela."), out);
            assertTrue(out.contains("[Steve chat] fatto"), out);
            // The unknown item nope is counted in the diagnostics.
            assertTrue(out.contains("- item nope x1"), out);
            assertTrue(out.contains("  [0] GOLD_NUGGET x3\n  [1] APPLE x5\n  saldo ShadowEconomy: 20"), out);
            assertTrue(out.contains("item APPLE x2"), out);
            // consume uses up one nugget of the stack of 3.
            assertTrue(s.text("left Steve", "info Steve").contains("[0] GOLD_NUGGET x2"));

            // Two rounds of durability 200 pass the iron pickaxe's 250 maximum, so only the second
            // use breaks it out of slot 2.
            out = s.text("scus item give piccone Steve", "slot Steve 2", "use Steve", "info Steve", "use Steve", "info Steve");
            assertTrue(out.contains("[2] IRON_PICKAXE x1"), out);
            // Only the last inventory listing is checked for the pickaxe being gone.
            assertFalse(out.substring(out.lastIndexOf("[host] Steve:")).contains("IRON_PICKAXE"), out);
        }
    }

    @Test
    void moneyWithoutShadowEconomyDoesNothing() {
        try (TestServer s = server(false)) {
            String out = s.text("scus item give borsa Steve", "use Steve", "use Steve");
            // Two uses with four money lines each give a single warning, yet fatto is still sent
            // on both uses.
            assertEquals(1, out.split("ShadowEconomy non c'e'", -1).length - 1, out);
            assertEquals(2, out.split("\\[Steve chat] fatto", -1).length - 1, out);
        }
    }

    /** {@code L} scales with the level (here a custom enchantment's), not only {@code livello}. */
    @Test
    void numbersScaleWithTheEnchantmentLevel() {
        try (TestServer s = server(false, "enchants/scala.yml", """
                scala:
                  max-level: 5
                  supported-items: "#minecraft:enchantable/sword"
                  effects:
                    hit-entity: ["xp L", 'xp "0.5 + 1.5*L"', "xp 10-2*livello", "xp oops"]
                """)) {
            // The enchantment goes on the pickaxe at level 3, and hitting Alex fires its
            // hit-entity lines with L equal to 3.
            String out = s.text("join Alex", "scus item give piccone Steve", "as Steve scus enchant scala 3", "hit Steve Alex");
            assertTrue(out.contains("[Steve chat] Applicato scala livello 3."), out);
            // 3 + 5 + 4 + the default 1
            assertEquals(13, player("Steve").getTotalExperience(), out);
        }
    }
}
