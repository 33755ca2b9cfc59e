/*
 * Drives a test server that loads the plugin, and checks its printed output for custom recipes.
 * Each test writes recipe YAML into the data folder and starts a server in try-with-resources, so
 * the server stops when the block ends. It then runs console and player lines and asserts
 * substrings with has. The first two tests cover loading, listing and parse errors. The last two
 * craft on the table and the anvil, where a custom ingredient must be the exact custom item.
 */
package net.lorletix.customizer;

import static net.lorletix.customizer.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom recipes from recipes/: loading, registering, the crafting table, the anvil. */
class RecipeTest {

    /** One recipe of each kind the server gets, an anvil one, a disabled one and one behind a permission. */
    private static final String RECIPES = """
            lama:
              type: shaped
              result: lama_del_lupo
              shape: [" A ", " I ", " S "]
              ingredients: {A: amuleto_del_vento, I: iron_ingot, S: stick}
            pietre:
              type: shapeless
              inputs: [cobblestone, cobblestone]
              result: pietra_antica
              amount: 3
            cotta: {type: furnace, input: mela_incantata, result: golden_apple}
            fucina: {type: smithing, inputs: [iron_sword, netherite_ingot], result: lama_del_lupo}
            taglio: {type: stonecutting, input: stone, result: pietra_antica, amount: 2}
            incudine:
              type: anvil
              inputs: [lama_del_lupo, amuleto_del_vento]
              result: bacchetta_tempesta
              level-cost: 7
            segreta: {type: shapeless, inputs: [mela_incantata], result: diamond, permission: scus.segreta}
            spenta: {type: shapeless, inputs: [dirt], result: diamond, enabled: false}
            """;

    /**
     * JUnit gives each test a fresh folder, and a server started in it reads the files written
     * there. A second server in the same test uses a subfolder so it starts without those files.
     */
    @TempDir
    Path dir;

    @Test
    void loadRegisterAndListRecipes() {
        try (TestServer server = new TestServer(dir, "recipes/mie.yml", RECIPES)) {
            // The header reads 8 defined and 6 on the server: the 8 entries minus the anvil recipe
            // incudine and the disabled spenta, which are listed but not registered.
            has(server.text("scus recipe"), "Ricette (8, 6 nel server):", "- lama (shaped -> lama_del_lupo)",
                    "- cotta (furnace -> golden_apple)", "- incudine (anvil -> bacchetta_tempesta)",
                    "- spenta (shapeless -> diamond)");
            String out = server.text("recipes");
            has(out, "ricette: 8", "shadowcustomizer:recipe_lama", "shadowcustomizer:recipe_pietre",
                    "shadowcustomizer:recipe_cotta", "shadowcustomizer:recipe_fucina", "shadowcustomizer:recipe_taglio",
                    "shadowcustomizer:recipe_segreta");
            // Neither the anvil recipe nor the disabled one gets a key on the server. segreta
            // still does, since its permission only limits who can craft it.
            assertFalse(out.contains("recipe_incudine") || out.contains("recipe_spenta"), out);
        }
        try (TestServer server = new TestServer(dir.resolve("vuoto"))) {
            has(server.text("scus recipe"), "[console] Non ci sono ricette personalizzate.");
        }
    }

    @Test
    void parserProblemsShowInDiag() {
        try (TestServer server = new TestServer(dir, "recipes/rotte.yml", """
                senza_tipo: {result: stone}
                strano: {type: frullatore, result: stone}
                senza_risultato: {type: shapeless, inputs: [dirt]}
                storta: {type: shaped, result: stone, shape: ["AA", "A"], ingredients: {A: dirt}}
                lettera: {type: shaped, result: stone, shape: ["AB"], ingredients: {A: dirt}}
                vuota: {type: shapeless, result: stone}
                fucina: {type: smithing, inputs: [iron_sword], result: stone}
                ignoto: {type: shapeless, inputs: [polvere_di_fata], result: stone}
                nulla: {type: furnace, input: dirt, result: niente_del_genere}
                """)) {
            // Seven entries fail while parsing and are reported with the file name. ignoto and
            // nulla parse but name an unknown ingredient or result, so the list shows 2 recipes
            // and 0 on the server.
            String out = server.text("scus diag", "scus recipe");
            has(out, "rotte.yml -> senza_tipo: type = ?  (atteso: uno fra: shaped, shapeless",
                    "rotte.yml -> strano: type = frullatore", "rotte.yml -> senza_risultato: manca 'result'",
                    "rotte.yml -> storta: le righe di 'forma' devono essere tutte lunghe uguale",
                    "rotte.yml -> lettera: nella forma c'e' la lettera 'B'",
                    "rotte.yml -> vuota: una ricetta shapeless vuole 'inputs'",
                    "rotte.yml -> fucina: la fucina vuole almeno due ingredienti",
                    "ignoto: non so cosa sia l'ingrediente 'polvere_di_fata'",
                    "nulla: non so cosa sia il risultato 'niente_del_genere'",
                    "item polvere_di_fata x1 - ingrediente della ricetta ignoto",
                    "Ricette (2, 0 nel server):");
        }
    }

    @Test
    void craftWithCustomRecipesAndProtectCustomItems() {
        try (TestServer server = new TestServer(dir, "recipes/mie.yml", RECIPES)) {
            // Steve gets amuleto_del_vento, bacchetta_tempesta and mela_incantata in that order,
            // and the #0, #1 and #2 below line up with it. Alex gets only mela_incantata.
            server.run("join Steve op", "join Alex", "as Steve scus item give amuleto_del_vento",
                    "as Steve scus item give bacchetta_tempesta", "as Steve scus item give mela_incantata",
                    "scus item give mela_incantata Alex");
            // the exact custom item fits, the plain material does not
            has(server.text("craft Steve - #0 - - iron_ingot - - stick -"), "Steve crea Lama del lupo (IRON_SWORD) x1");
            // The same shape with feather in the top slot gets no result, and so does an apple
            // alone.
            has(server.text("craft Steve - feather - - iron_ingot - - stick -", "craft Steve apple - - - - - - - -"),
                    "banco da lavoro: nessun risultato\n[host] banco da lavoro: nessun risultato");
            // Shapeless pietre takes the two cobblestones and yields its amount of 3.
            has(server.text("craft Steve cobblestone cobblestone - - - - - - -"), "Steve crea Pietra antica (NOTE_BLOCK) x3");
            // a vanilla recipe refuses a custom item made of its material
            has(server.text("craft Steve #1 - - - - - - - -"), "banco da lavoro: nessun risultato");
            // A plain blaze_rod still gets the vanilla result, so only the custom item is refused.
            has(server.text("craft Steve blaze_rod - - - - - - - -"), "Steve crea BLAZE_POWDER x2");
            // the recipe's permission
            has(server.text("craft Alex #0 - - - - - - - -"), "banco da lavoro: nessun risultato");
            // Steve, who is op, makes a diamond from segreta's mela_incantata, where Alex could
            // not.
            has(server.text("craft Steve #2 - - - - - - - -"), "Steve crea DIAMOND x1");
        }
        // With recipes.protect-from-vanilla set to false, bacchetta_tempesta, the only item given
        // and so #0, does feed the vanilla recipe.
        try (TestServer server = new TestServer(dir.resolve("senza"), "config.yml",
                "recipes:\n  protect-from-vanilla: false\n", "recipes/mie.yml", RECIPES)) {
            has(server.text("join Steve op", "as Steve scus item give bacchetta_tempesta", "craft Steve #0 - - - - - - - -"),
                    "Steve crea BLAZE_POWDER x2");
        }
    }

    @Test
    void anvilRecipes() {
        try (TestServer server = new TestServer(dir, "recipes/mie.yml", RECIPES)) {
            server.run("join Steve op", "as Steve scus item give lama_del_lupo", "as Steve scus item give amuleto_del_vento");
            // The level-cost of 7 is printed as the cost, and both inputs are the exact custom
            // items.
            has(server.text("anvil Steve #0 #1"), "incudine: Bacchetta della tempesta (BLAZE_ROD) x1 (costo 7 livelli)");
            // Swapping either input for a plain material, iron_sword or feather, gives nothing.
            has(server.text("anvil Steve iron_sword #1", "anvil Steve #0 feather"),
                    "incudine: nessun risultato\n[host] incudine: nessun risultato");
        }
    }
}
