/*
 * Shows the runtime diagnostic entries and the configuration problems of six registries in one
 * menu, six rows by default. build() puts one icon per entry into the layout's content slots, or a
 * green all-clear icon when there are none. A problems book is added to the bottom row only when
 * some registry reports problems. The clear button closes the menu and asks for confirmation
 * before wiping the tallies, and the back button returns or closes.
 */
package net.lorletix.customizer.gui;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.gui.ItemBuilder;
import net.lorletix.customizer.core.gui.Menu;
import net.lorletix.customizer.core.gui.MenuLayout;
import net.lorletix.customizer.diag.Diagnostics;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/// "Something is wrong" in plain words: every problem found while loading
/// the files, plus the tallies of things the server couldn't resolve, with
/// a button to clear the tallies.
public final class DiagnosticsMenu extends Menu {

    private final MenuLayout layout;

    public DiagnosticsMenu(CustomizerCore core, Player viewer) {
        super(core, viewer);
        // Slots, icons and rows come from the "diagnostics" menu section.
        this.layout = new MenuLayout(core.configs().menu("diagnostics"), core.messages());
    }

    @Override
    protected Component title() {
        return layout.title("<red>Diagnostica");
    }

    @Override
    protected int rows() {
        return layout.rows(6);
    }

    @Override
    protected void build() {
        fillEmpty(layout.filler());

        List<Diagnostics.Entry> entries = core.diagnostics().all();
        // Content slots are taken for the current row count, so a configured row count changes how
        // many entries fit.
        int[] slots = layout.contentSlots(rows());
        // With no entries, the all-clear icon goes in the middle content slot.
        if (entries.isEmpty()) {
            set(slots[slots.length / 2], ItemBuilder.of(Material.LIME_DYE)
                    .name(core.messages().parse("<green>Tutto a posto"))
                    .lore(core.messages().renderLines(viewer, "menu.diag-clean-lore"))
                    .hideAll().build());
        }
        // Entries beyond the number of content slots are not shown; there is no paging.
        for (int i = 0; i < slots.length && i < entries.size(); i++) {
            Diagnostics.Entry entry = entries.get(i);
            List<Component> lore = new ArrayList<>();
            lore.add(core.messages().parse("<gray>Tipo: <white><kind>", "kind", entry.kind()));
            lore.add(core.messages().parse("<gray>Visto <white><count> <gray>volte", "count", String.valueOf(entry.count())));
            // Elapsed time is now minus the entry's last sighting; ago() clamps a negative
            // difference to zero.
            lore.add(core.messages().parse("<gray>L'ultima: <white><ago> <gray>fa",
                    "ago", ago(System.currentTimeMillis() - entry.lastSeen())));
            // The detail line appears only when present and not blank, after a blank spacer line.
            if (entry.detail() != null && !entry.detail().isBlank()) {
                lore.add(Component.empty());
                lore.add(core.messages().parse("<dark_gray><detail>", "detail", entry.detail()));
            }
            set(slots[i], ItemBuilder.of(iconOf(entry.kind()))
                    .name(core.messages().parse("<yellow><id>", "id", entry.id()))
                    .lore(lore).hideAll().build());
        }

        // Configuration problems from every registry, listing at most ten lines.
        List<String> problems = allProblems();
        // With the default six rows the problems book goes in slot 47, the back button in 49 and
        // the clear button in 51, all on the bottom row.
        if (!problems.isEmpty()) {
            List<Component> lore = new ArrayList<>();
            for (int i = 0; i < Math.min(10, problems.size()); i++) {
                lore.add(core.messages().parse("<red>- <white><line>", "line", problems.get(i)));
            }
            // At most ten problems are listed; with 14 the lore shows ten lines and then a note of
            // 4 more.
            if (problems.size() > 10) {
                lore.add(core.messages().parse("<dark_gray>... e altri <n>", "n", String.valueOf(problems.size() - 10)));
            }
            set(layout.slot("problems", (rows() - 1) * 9 + 2), ItemBuilder.of(Material.WRITABLE_BOOK)
                    .name(core.messages().parse("<red>Problemi di configurazione: <n>", "n", String.valueOf(problems.size())))
                    .lore(lore).hideAll().build());
        }

        set(layout.slot("clear", (rows() - 1) * 9 + 6),
                layout.icon("clear", Material.CAULDRON, "<yellow>Azzera l'elenco", core.messages().renderLines(viewer, "menu.diag-clear-lore"), false),
                event -> {
                    // The menu is closed before the confirmation is asked; the tallies are cleared
                    // only if the confirmation callback runs.
                    click();
                    close();
                    core.confirmations().ask(viewer, "diag.clear-confirm", () -> {
                        core.diagnostics().clear();
                        core.messages().send(viewer, "diag.cleared");
                    });
                });
        set(layout.slot("back", (rows() - 1) * 9 + 4),
                layout.icon("back", Material.BARRIER, parent() == null ? "<red>Chiudi" : "<gray>Torna indietro", null, false),
                event -> {
                    click();
                    back();
                });
    }

    /**
     * Lines are gathered in this registry order, so when there are more than ten, the listed ones
     * favour configs and items over later registries.
     */
    private List<String> allProblems() {
        List<String> problems = new ArrayList<>();
        problems.addAll(core.configs().problems());
        problems.addAll(core.items().problems());
        problems.addAll(core.mobs().problems());
        problems.addAll(core.enchants().problems());
        problems.addAll(core.blocks().problems());
        problems.addAll(core.recipes().problems());
        return problems;
    }

    private static Material iconOf(String kind) {
        // Known kinds get fixed icons; any kind starting with "non-caricato" gets a gold ingot,
        // and anything else a barrier.
        return switch (kind) {
            case "item" -> Material.STICK;
            case "mob" -> Material.ROTTEN_FLESH;
            case "blocco" -> Material.NOTE_BLOCK;
            case "incantesimo" -> Material.BOOK;
            case "nome-sconosciuto" -> Material.PAPER;
            default -> kind.startsWith("non-caricato") ? Material.GOLD_INGOT : Material.BARRIER;
        };
    }

    private static String ago(long millis) {
        // Each unit is truncated to a whole number: 90 seconds gives "1 minuti" and 3 hours 59
        // minutes gives "3 ore".
        Duration duration = Duration.ofMillis(Math.max(0, millis));
        if (duration.toMinutes() < 1) return duration.toSeconds() + " secondi";
        if (duration.toHours() < 1) return duration.toMinutes() + " minuti";
        if (duration.toDays() < 1) return duration.toHours() + " ore";
        return duration.toDays() + " giorni";
    }
}
