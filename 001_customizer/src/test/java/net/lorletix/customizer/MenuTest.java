/*
 * Drives the chest menus through scripted commands. "as P scus" opens the main menu, "click P slot
 * [shift|right]" clicks a slot, and "close" shuts the menu. Each open menu prints its title with
 * its row count, then its filled slots as "[slot] name". TestServer.has asserts that the
 * transcript contains every given fragment, so the order between fragments is not checked. Unless
 * a test passes files, the lists show the content the server ships with, such as
 * bacchetta_tempesta and lama_del_lupo.
 */
package net.lorletix.customizer;

import static net.lorletix.customizer.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.Server;

/** The main menu and the lists and sheets it opens: clicks, pages, back, close, permissions, layouts. */
class MenuTest {

    @TempDir
    Path dir;

    @Test
    void openMainMenuAndBrowseItems() {
        try (TestServer server = new TestServer(dir)) {
            // The console has no inventory, so the menu is refused.
            has(server.text("scus"), "[console] Questo comando si usa solo in gioco.");
            has(server.text("join Steve op", "as Steve scus"), "[Steve menu] ShadowCustomizer (5 righe)",
                    "  [20] Item personalizzati", "  [22] Mob personalizzati", "  [24] Incantesimi personalizzati",
                    "  [30] Blocchi personalizzati", "  [32] Ricette", "  [40] Diagnostica\n", "  [44] Chiudi");
            has(server.text("click Steve 20"), "[Steve menu] Item personalizzati (6 righe)",
                    "  [0] Bacchetta della tempesta", "  [49] Torna indietro");
            // A left click gives one, a shift click gives a full stack of 64, and info confirms
            // the stack.
            has(server.text("click Steve 0", "click Steve 0 shift", "info Steve"),
                    "Dato 1x bacchetta_tempesta a Steve.", "Dato 64x bacchetta_tempesta a Steve.",
                    "Bacchetta della tempesta (BLAZE_ROD) x64");
            // A right click opens the sheet for that item instead of giving it.
            has(server.text("click Steve 2 right"), "[Steve menu] lama_del_lupo (5 righe)", "  [13] Lama del lupo",
                    "  [29] Prendine uno", "  [33] Il file", "  [40] Torna indietro");
            has(server.text("click Steve 33", "click Steve 29"),
                    "lama_del_lupo e' definito in plugins/ShadowCustomizer/items/esempi.yml",
                    "Dato 1x lama_del_lupo a Steve.");
            // Back from a sheet returns to the list it was opened from.
            has(server.text("click Steve 40"), "[Steve menu] Item personalizzati (6 righe)");
            server.run("close Steve", "as Steve scus", "click Steve 20");
            // In a list opened from the main menu, back goes to the main menu.
            has(server.text("click Steve 49"), "[Steve menu] ShadowCustomizer (5 righe)");
            has(server.text("click Steve 44"), "[Steve menu] chiuso");
        }
    }

    @Test
    void listClicksSpawnApplyGiveAndInform() {
        // The recipe uses an input that no item defines. That gives the diagnostics button its
        // count of 1 and puts polvere_di_fata in the diagnostics list.
        try (TestServer server = new TestServer(dir, "recipes/mie.yml", """
                polvere: {type: shapeless, inputs: [polvere_di_fata], result: stone}
                """)) {
            server.run("join Steve op", "as Steve scus item give lama_del_lupo");
            has(server.text("as Steve scus"), "  [40] Diagnostica (1)");
            has(server.text("click Steve 22", "click Steve 0", "entities"), "Evocato 1x guardiano.", "Guardiano");
            has(server.text("close Steve", "as Steve scus", "click Steve 24", "click Steve 0"),
                    "[Steve menu] Incantesimi (6 righe)", "Applicato vampirismo livello 1.");
            // Slot 5 is empty, so applying the enchantment is refused.
            has(server.text("slot Steve 5", "click Steve 0"), "Devi tenere un oggetto in mano.");
            has(server.text("close Steve", "as Steve scus", "click Steve 30", "click Steve 0", "click Steve 0 shift",
                    "info Steve"), "Dato il blocco lampada_runica a Steve.", "Lampada runica (NOTE_BLOCK) x64");
            has(server.text("close Steve", "as Steve scus", "click Steve 32", "click Steve 0 right"),
                    "[Steve menu] Ricette (6 righe)", "Ricetta polvere: /scus recipe per l'elenco completo.");
            has(server.text("close Steve", "as Steve scus", "click Steve 40"), "[Steve menu] Diagnostica (6 righe)",
                    "  [0] polvere_di_fata");
        }
    }

    @Test
    void menusCheckTheAdminPermissions() {
        try (TestServer server = new TestServer(dir)) {
            server.run("join Alex");
            Server.get().player("Alex").permissions().add("shadowcustomizer.use");
            // Holding only shadowcustomizer.use is not enough to open the menu;
            // shadowcustomizer.gui is checked as well.
            has(server.text("as Alex scus"), "[Alex chat] Non hai il permesso per farlo (shadowcustomizer.gui)");
            Server.get().player("Alex").permissions().add("shadowcustomizer.gui");
            // With gui the lists open, but clicks that give or spawn check the admin nodes, both
            // from the list and from the sheet.
            has(server.text("as Alex scus", "click Alex 20", "click Alex 0"),
                    "Non hai il permesso per farlo (shadowcustomizer.admin.give)");
            has(server.text("click Alex 0 right", "click Alex 29"), "[Alex menu] bacchetta_tempesta (5 righe)",
                    "Non hai il permesso per farlo (shadowcustomizer.admin.give)");
            has(server.text("close Alex", "as Alex scus", "click Alex 22", "click Alex 0"),
                    "Non hai il permesso per farlo (shadowcustomizer.admin.spawn)");
            String out = server.text("entities", "info Alex");
            // The refused clicks left no mob and no item behind.
            assertFalse(out.contains("Guardiano") || out.contains("Bacchetta"), out);
        }
    }

    @Test
    void layoutComesFromConfigWhenThereIsASection() {
        // The main section retitles the menu, moves the items button to slot 10 and replaces the
        // close icon. The items section only shrinks the list to 2 rows, so the list has to page.
        try (TestServer server = new TestServer(dir, "config.yml", """
                menus:
                  main:
                    title: "<gold>Officina"
                    rows: 6
                    slots: {items: 10}
                    icons:
                      close: {material: OAK_DOOR, name: "<red>Esci"}
                  items:
                    rows: 2
                """, "blocks/mie.yml", "a: {}\nb: {}\nc: {}\nd: {}\n")) {
            String out = server.text("join Steve op", "as Steve scus");
            has(out, "[Steve menu] Officina (6 righe)", "  [10] Item personalizzati", "  [22] Mob personalizzati",
                    "  [44] Esci");
            // With 2 rows, the first row holds entries and the second holds navigation: back at 13
            // and next page at 17.
            has(server.text("click Steve 10"), "[Steve menu] Item personalizzati (2 righe)", "  [8] Sacchetto",
                    "  [13] Torna indietro", "  [17] Avanti");
            out = server.text("click Steve 17");
            // The second page shows the previous-page button at 9 and, as the last page, no next
            // button.
            has(out, "  [0] Lampada runica", "  [9] Indietro");
            assertFalse(out.contains("[17]"), out);
            has(server.text("click Steve 9"), "  [0] Bacchetta della tempesta", "  [17] Avanti");
            // no section for the blocks list: the coded layout, with the paper for the block over the free limit
            has(server.text("click Steve 13", "click Steve 30"), "[Steve menu] Blocchi personalizzati (6 righe)",
                    "  [49] Torna indietro", "  [51] Non caricate: 1");
        }
    }
}
