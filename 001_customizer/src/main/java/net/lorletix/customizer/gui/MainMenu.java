/*
 * Builds the top-level menu: one icon per category, each showing its entry count and opening the
 * matching ListMenu with this menu as parent, plus a diagnostics entry and a close button. Slot
 * positions, icons and the row count come from the "main" menu configuration through MenuLayout,
 * with the numbers in build() as defaults. Counts and the diagnostics state are read again on
 * every build.
 */
package net.lorletix.customizer.gui;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.gui.Menu;
import net.lorletix.customizer.core.gui.MenuLayout;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Menu principale con le categorie, la diagnostica e la chiusura.
 */
public final class MainMenu extends Menu {

    private final MenuLayout layout;

    public MainMenu(CustomizerCore core, Player viewer) {
        super(core, viewer);
        this.layout = new MenuLayout(core.configs().menu("main"), core.messages());
    }

    @Override
    protected Component title() {
        return layout.title("<dark_purple>ShadowCustomizer");
    }

    @Override
    protected int rows() {
        // Five rows by default, which fits the default slots up to 44, the last slot of a 45-slot
        // inventory.
        return layout.rows(5);
    }

    @Override
    protected void build() {
        // Each category passes its count twice: as a placeholder for the optional lore key and as
        // a placeholder for the icon itself, where <count> can appear.
        fillEmpty(layout.filler());

        set(layout.slot("items", 20), layout.icon("items", Material.DIAMOND_SWORD,
            "<light_purple>Item personalizzati", loreOrNull("menu.main.items-lore",
                "count", String.valueOf(core.items().count())),
            false, "count", String.valueOf(core.items().count())), event -> {
            click();
            // parent(this) links the list to this instance, so the list's back button is labeled
            // "Torna indietro" instead of "Chiudi".
            openLater(ListMenu.items(core, viewer).parent(this));
        });

        set(layout.slot("mobs", 22), layout.icon("mobs", Material.ZOMBIE_HEAD,
                "<light_purple>Mob personalizzati", loreOrNull("menu.main.mobs-lore",
                    "count", String.valueOf(core.mobs().count())),
            false, "count", String.valueOf(core.mobs().count())), event -> {
            click();
            openLater(ListMenu.mobs(core, viewer).parent(this));
        });

        set(layout.slot("enchants", 24), layout.icon("enchants", Material.ENCHANTED_BOOK,
                "<light_purple>Incantesimi personalizzati", loreOrNull("menu.main.enchants-lore",
                    "count", String.valueOf(core.enchants().activeCount())),
            true, "count", String.valueOf(core.enchants().activeCount())), event -> {
            // Enchantments report activeCount rather than count, and theirs is the only category
            // icon whose boolean flag is always true.
            click();
            openLater(ListMenu.enchants(core, viewer).parent(this));
        });

        set(layout.slot("blocks", 30), layout.icon("blocks", Material.NOTE_BLOCK,
                "<light_purple>Blocchi personalizzati", loreOrNull("menu.main.blocks-lore",
                    "count", String.valueOf(core.blocks().count())),
            false, "count", String.valueOf(core.blocks().count())), event -> {
            click();
            openLater(ListMenu.blocks(core, viewer).parent(this));
        });

        set(layout.slot("recipes", 32), layout.icon("recipes", Material.CRAFTING_TABLE,
                "<light_purple>Ricette", loreOrNull("menu.main.recipes-lore",
                    "count", String.valueOf(core.recipes().count())),
            false, "count", String.valueOf(core.recipes().count())), event -> {
            click();
            openLater(ListMenu.recipes(core, viewer).parent(this));
        });

        // Any recorded diagnostic switches the entry to a redstone torch, a red title with the
        // number, the dirty lore key and a true flag; with none it shows a lever and the clean
        // lore key.
        boolean dirty = !core.diagnostics().isEmpty();
        set(layout.slot("diagnostics", 40), layout.icon("diagnostics", dirty ? Material.REDSTONE_TORCH : Material.LEVER,
                dirty ? "<red>Diagnostica <dark_gray>(<count>)" : "<gray>Diagnostica",
                loreOrNull(dirty ? "menu.main.diag-lore-dirty" : "menu.main.diag-lore-clean"),
            dirty, "count", String.valueOf(core.diagnostics().size())), event -> {
            click();
            openLater(new DiagnosticsMenu(core, viewer).parent(this));
        });

        set(layout.slot("close", 44), layout.icon("close", Material.BARRIER, "<red>Chiudi", null, false), event -> {
            click();
            close();
        });
    }

    /** La descrizione della voce è opzionale: senza chiave, niente lore. */
    private List<Component> loreOrNull(String key, Object... placeholders) {
        // Returns null when the messages have no entry for the key, so the icon is built without
        // lore; otherwise it renders the lines with the given placeholders.
        return core.messages().has(key) ? lore(key, placeholders) : null;
    }
}
