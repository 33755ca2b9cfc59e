/*
 * Checks custom blocks end to end: content files are written into a temporary server folder,
 * player and console commands are scripted, and the text output and the world's block states are
 * asserted. The blocks are note blocks whose instrument and note encode an allocated state number.
 * A pinned state is kept when it is free and in range; otherwise the block gets the lowest free
 * state, and the allocator's clashes show up in diagnostics. Breaking, retuning and where-queries
 * depend on the placement index, and one test turns that index off to show the blocks falling back
 * to plain note-block behaviour.
 */
package net.lorletix.customizer;

import static net.lorletix.customizer.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom blocks: give, list, where, place, break, the note-block states the allocator hands out. */
class BlockTest {

    /** Two blocks of ours beside the bundled ones, and a note-block item that places a plain note block. */
    private static final String[] CONTENT = {
            "blocks/mie.yml", """
                    cubo:
                      name: "<red>Cubo"
                      stato: 47
                    sasso: {}
                    """,
            "items/mie.yml", """
                    nota:
                      material: NOTE_BLOCK
                      placeable: true
                    """};

    @TempDir
    Path dir;

    @Test
    void giveBlockItem() {
        // The extra arguments come in pairs of file path and file content, written before the
        // server starts.
        try (TestServer server = new TestServer(dir, CONTENT)) {
            // Alex is asked for 100, but the inventory report expects one stack of 64.
            String out = server.text("join Steve op", "join Alex", "as Steve scus block give cubo",
                    "scus block give cubo Alex 100", "info Steve", "info Alex");
            has(out, "[Steve chat] Dato il blocco cubo a Steve.", "[console] Dato il blocco cubo a Alex.",
                    "  [0] Cubo (NOTE_BLOCK) x1", "  [0] Cubo (NOTE_BLOCK) x64");
            has(server.text("as Steve scus block give nulla"), "[Steve chat] Non esiste un blocco nulla.");
        }
    }

    @Test
    void listBlocksAndFindPlacedOnes() {
        // States run from 0 to 574, which is 575 in all; with four taken, 571 stay free.
        try (TestServer server = new TestServer(dir, CONTENT)) {
            // bundled: lampada_runica (first free, 0) and pietra_antica (pinned 100); ours: 47 and the next free, 1
            has(server.text("scus block list"), "Blocchi personalizzati (4, stati liberi 571):",
                    "- lampada_runica (stato 0)", "- pietra_antica (stato 100)", "- cubo (stato 47)", "- sasso (stato 1)");
            String out = server.text("join Steve op", "as Steve scus block give cubo 2", "place Steve 3 64 3",
                    "place Steve 4 64 3", "scus block where cubo", "scus block where sasso", "scus block where");
            // Both placed cubo blocks are listed with their coordinates; where without an id
            // answers with the usage line.
            has(out, "Blocchi cubo piazzati: 2", "  world 4 64 3", "  world 3 64 3", "Blocchi sasso piazzati: 0",
                    "Uso: /scus block where <id>");
        }
        // Overwriting blocks/esempi.yml with only a config-version leaves no blocks at all, so the
        // two bundled blocks come from that file.
        try (TestServer server = new TestServer(dir.resolve("vuoto"), "blocks/esempi.yml", "config-version: 1\n")) {
            has(server.text("scus block list"), "[console] Non ci sono blocchi personalizzati.");
        }
    }

    @Test
    void placeAndBreakCustomBlocks() {
        try (TestServer server = new TestServer(dir, CONTENT)) {
            // nota is a plain note-block item; it lands in slot 1 while the cubo block item stays
            // in slot 0.
            server.run("join Steve op", "as Steve scus block give cubo", "scus item give nota Steve");
            // state 47: instrument 47 % 23 = basedrum, note 47 / 23 + 1 = 3
            String cubo = "minecraft:note_block[instrument=basedrum,note=3,powered=false]";
            has(server.text("place Steve 0 64 0", "block 0 64 0"), "[host] world 0 64 0: " + cubo);
            // Using the custom block is refused and its state stays the same, so a player cannot
            // retune it into another block.
            String out = server.text("use Steve 0 64 0", "block 0 64 0");
            has(out, "su world 0 64 0: blocco negato", "[host] world 0 64 0: " + cubo);
            // A plain note block placed from slot 1 does retune on use, from note 0 up to note 1.
            has(server.text("slot Steve 1", "place Steve 1 64 0", "use Steve 1 64 0"),
                    "[host] world 1 64 0: minecraft:note_block[instrument=harp,note=1,powered=false]");
            out = server.text("break Steve 0 64 0", "break Steve 1 64 0", "entities", "scus block where cubo");
            // The custom block drops its own item, Cubo, while the plain one drops NOTE_BLOCK.
            // Breaking also removes cubo from the index, so where reports zero.
            has(out, "[host] world 0 64 0: rotto\n", "world 1 64 0: rotto, cade #", "item NOTE_BLOCK", "item Cubo",
                    "Blocchi cubo piazzati: 0");
        }
    }

    @Test
    void stateAllocatorReportsClashesAndRange() {
        // primo keeps state 30. doppio asks for the same 30 and gets the lowest free state, 1,
        // because lampada_runica holds 0. fuori asks for 575, which is out of range, and gets 2;
        // 575 minus 5 leaves 570 free.
        try (TestServer server = new TestServer(dir, "blocks/mie.yml", """
                primo: {stato: 30}
                doppio: {stato: 30}
                fuori: {stato: 575}
                """)) {
            String out = server.text("scus block list", "scus diag");
            has(out, "(5, stati liberi 570):", "- primo (stato 30)", "- doppio (stato 1)", "- fuori (stato 2)",
                    "blocks/mie.yml -> doppio: lo stato 30 e' gia' fissato per un altro blocco",
                    "blocks/mie.yml -> fuori: stato = 575  (atteso: un numero fra 0 e 574");
        }
    }

    /** An item that places a block we do not have stays in the hand, and diagnostics say why. */
    @Test
    void placingAnUnknownBlockIsRefused() {
        // places-block names a block id that no file defines.
        try (TestServer server = new TestServer(dir, "items/mie.yml", """
                finta:
                  material: NOTE_BLOCK
                  name: Finta
                  places-block: inesistente
                """)) {
            String out = server.text("join Steve op", "as Steve scus item give finta", "place Steve 0 64 0",
                    "block 0 64 0", "scus diag");
            // The placement is cancelled, so the target stays air, and diagnostics count the
            // refusal with the player's name.
            has(out, "Steve non riesce a piazzare Finta (NOTE_BLOCK) x1: annullato", "world 0 64 0: minecraft:air",
                    "blocco inesistente x1 - piazzato da Steve");
        }
    }

    /** Without the placement index the defences are off: a block of ours retunes and breaks as a note block. */
    @Test
    void untrackedBlocksBehaveAsNoteBlocks() {
        // Tracking is turned off in config.yml, and the same two content files are loaded.
        try (TestServer server = new TestServer(dir, "config.yml", "blocks:\n  track-placed: false\n",
                CONTENT[0], CONTENT[1])) {
            has(server.startup(), "Blocchi: non tengo l'elenco di dove sono");
            String out = server.text("join Steve op", "as Steve scus block give cubo", "place Steve 0 64 0",
                    "use Steve 0 64 0", "break Steve 0 64 0");
            // State 47 places as note 3; with no defence the use retunes it to 4. Breaking it
            // drops a plain NOTE_BLOCK instead of Cubo.
            has(out, "[host] world 0 64 0: minecraft:note_block[instrument=basedrum,note=4,powered=false]",
                    "cade #", "item NOTE_BLOCK");
            assertFalse(out.contains("item Cubo"), out);
        }
    }
}
