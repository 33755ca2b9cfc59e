/*
 * Shows one category of registered entries (items, mobs, enchantments, blocks or recipes) as a
 * paged grid of icons in an inventory menu. Each static factory supplies the id list, a list of
 * ids that were not loaded, a function that turns an id into an icon, and a click handler. build()
 * then lays out the current page in the content slots that MenuLayout reads from the menu
 * configuration. The page field is the only mutable state: the previous and next buttons change it
 * and call refresh(). In three of the factories a right click opens a detail menu whose parent is
 * a new list of the same kind.
 */
package net.lorletix.customizer.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.gui.ItemBuilder;
import net.lorletix.customizer.core.gui.Menu;
import net.lorletix.customizer.core.gui.MenuLayout;
import net.lorletix.customizer.enchant.EnchantDefinition;
import net.lorletix.customizer.mob.MobDefinition;
import net.lorletix.customizer.model.Materials;
import net.lorletix.customizer.recipe.RecipeSpec;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Griglia paginata di voci con navigazione a pagine.
 *
 * <p>La disposizione è letta dalla configurazione del menu nominale tramite
 * {@link MenuLayout}.
 */
public final class ListMenu extends Menu {

    private final MenuLayout layout;
    private final String titleFallback;
    /**
     * Ids shown in order, one per content slot; the page index selects a window of this list.
     */
    private final List<String> ids;
    /**
     * Only the size of this list is read, to label the yellow "not loaded" paper icon.
     */
    private final List<String> deferred;
    private final Function<String, ItemStack> iconOf;
    private final BiConsumer<String, ClickType> onClick;
    /**
     * Zero-based page index; starts at 0 and is clamped in build() before use.
     */
    private int page;

    private ListMenu(
        CustomizerCore core,
        Player viewer,
        String menuName,
        String titleFallback,
        List<String> ids,
        List<String> deferred,
        Function<String, ItemStack> iconOf,
        BiConsumer<String, ClickType> onClick
    ) {
        super(core, viewer);
        // Layout is read once per instance from the configuration section named by menuName, such
        // as "items" or "recipes".
        this.layout = new MenuLayout(core.configs().menu(menuName), core.messages());
        this.titleFallback = titleFallback;
        this.ids = ids;
        this.deferred = deferred;
        this.iconOf = iconOf;
        this.onClick = onClick;
    }

    // -- fabbriche -----------------------------------------------------------

    /** Oggetti custom: sinistro ne dà uno, shift+sinistro dà uno stack da 64, destro dettaglio. */
    public static ListMenu items(CustomizerCore core, Player viewer) {
        // Missing stacks show as a barrier. The right click is tested before the give permission,
        // so opening the detail view works without that permission.
        return new ListMenu(core, viewer, "items", "<light_purple>Item personalizzati", core.items().ids(), core.items().deferred(),
            id -> {
            ItemStack item = core.items().stack(id, 1);
            return item == null ? ItemBuilder.of(Material.BARRIER).build() : item;
        }, (id, click) -> {
            if (click.isRightClick()) {
                // The parent is a new items list with page 0, so returning from the detail view
                // does not restore the page the click came from.
                DetailMenu.item(core, viewer, id).parent(items(core, viewer)).open();
                return;
            }
            if (!viewer.hasPermission("shadowcustomizer.admin.give")) {
                core.messages().send(viewer, "command.no-permission", "perm", "shadowcustomizer.admin.give");
                return;
            }
            // The same shift test picks both the stack size (64 or 1) and the amount text in the
            // message, so the two always match.
            core.give(viewer, core.items().stack(id, click.isShiftClick() ? 64 : 1));
            core.messages().send(viewer, "item.given", "id", id,
                "amount", click.isShiftClick() ? "64" : "1", "player", viewer.getName());
        });
    }

    /** Mob: icona a uovo, sinistro spawna nella posizione del giocatore, destro dettaglio. */
    public static ListMenu mobs(CustomizerCore core, Player viewer) {
        return new ListMenu(core, viewer, "mobs", "<light_purple>Mob personalizzati", core.mobs().ids(), core.mobs().deferred(),
            id -> {
                MobDefinition def = core.mobs().get(id);
                // A null definition gets the zombie egg, the id in white as its name, and no glow;
                // a boss definition makes the icon glow.
                return ItemBuilder.of(eggFor(def == null ? null : def.type()))
                    .name(core.messages().parse(def != null && def.hasName() ? def.name() : "<white>" + id))
                    .lore(List.of(core.messages().parse("<dark_gray>" + id)))
                    .glow(def != null && def.boss())
                    .hideAll()
                    .build();
            },
            (id, click) -> {
                if (click.isRightClick()) {
                    DetailMenu.mob(core, viewer, id).parent(mobs(core, viewer)).open();
                    return;
                }
                if (!viewer.hasPermission("shadowcustomizer.admin.spawn")) {
                    core.messages().send(viewer, "command.no-permission", "perm", "shadowcustomizer.admin.spawn");
                    return;
                }
                // Spawns at the viewer's current location with "gui" as the third argument and
                // always reports an amount of 1.
                core.mobs().spawn(id, viewer.getLocation(), "gui");
                core.messages().send(viewer, "mob.spawned", "id", id, "amount", "1");
            });
    }

    /** Incantesimi: sinistro lo applica all'oggetto in mano, destro dettaglio. */
    public static ListMenu enchants(CustomizerCore core, Player viewer) {
        // Enchantments pass an empty deferred list, so the "not loaded" icon never appears in this
        // menu.
        return new ListMenu(core, viewer, "enchants", "<light_purple>Incantesimi", core.enchants().ids(), List.of(),
            id -> {
            EnchantDefinition def = core.enchants().definition(id);
            // An id counts as active when a Bukkit Enchantment exists for it; otherwise the icon
            // is a plain book with a red restart notice.
            boolean active = core.enchants().enchantment(id) != null;
            List<Component> lore = new ArrayList<>();
            if (def != null && !def.description().isBlank()) {
                lore.add(core.messages().parse("<gray>" + def.description()));
            }
            lore.add(core.messages().parse(active ? "<green>Attivo" : "<red>Serve un riavvio del server"));
            return ItemBuilder.of(active ? Material.ENCHANTED_BOOK : Material.BOOK)
                .name(core.messages().parse(def == null ? "<white>" + id : def.name()))
                .lore(lore)
                .hideAll()
                .build();
        }, (id, click) -> {
            if (click.isRightClick()) {
                DetailMenu.enchant(core, viewer, id).parent(enchants(core, viewer)).open();
                return;
            }
            if (!viewer.hasPermission("shadowcustomizer.admin.enchant")) {
                core.messages().send(viewer, "command.no-permission", "perm", "shadowcustomizer.admin.enchant");
                return;
            }
            org.bukkit.enchantments.Enchantment enchantment = core.enchants().enchantment(id);
            ItemStack held = viewer.getInventory().getItemInMainHand();
            // Checks run in this order: permission, missing enchantment, empty hand, missing meta.
            // Only the last one returns without a message.
            if (enchantment == null) {
                core.messages().send(viewer, "enchant.needs-restart", "id", id);
                return;
            }
            if (held.getType().isAir()) {
                core.messages().send(viewer, "enchant.empty-hand");
                return;
            }
            var meta = held.getItemMeta();
            if (meta == null) {
                return;
            }
            // Adds level 1; the true flag tells Bukkit to ignore the enchantment's level limit.
            meta.addEnchant(enchantment, 1, true);
            held.setItemMeta(meta);
            core.messages().send(viewer, "enchant.applied", "id", id, "level", "1");
        });
    }

    /** Blocchi: sinistro dà l'oggetto piazzabile, shift+sinistro uno stack da 64. */
    public static ListMenu blocks(CustomizerCore core, Player viewer) {
        // Blocks have no detail view, so every click type, right clicks included, goes to the give
        // path.
        return new ListMenu(core, viewer, "blocks", "<light_purple>Blocchi personalizzati",
            core.blocks().ids(), core.blocks().deferred(),
            id -> {
            ItemStack item = core.blocks().itemFor(id);
            return item == null ? ItemBuilder.of(Material.BARRIER).build() : item;
        }, (id, click) -> {
            if (!viewer.hasPermission("shadowcustomizer.admin.give")) {
                core.messages().send(viewer, "command.no-permission", "perm", "shadowcustomizer.admin.give");
                return;
            }
            // Fetches a new stack for the id instead of reusing the icon, then sets its amount to
            // 64 on a shift click or 1 otherwise; a null stack ends the click silently.
            ItemStack item = core.blocks().itemFor(id);
            if (item == null) {
                return;
            }
            item.setAmount(click.isShiftClick() ? 64 : 1);
            core.give(viewer, item);
            core.messages().send(viewer, "block.given", "id", id, "player", viewer.getName());
        });
    }

    /** Ricette registrate: icona uguale al risultato; qualsiasi click invia un riepilogo in chat. */
    public static ListMenu recipes(CustomizerCore core, Player viewer) {
        return new ListMenu(core, viewer, "recipes", "<light_purple>Ricette", core.recipes().ids(), core.recipes().deferred(),
            id -> {
                RecipeSpec spec = core.recipes().get(id);
                // The result is resolved with amount 1. A missing spec or an unresolved result
                // falls back to a crafting table icon.
                ItemStack result = spec == null ? null
                    : core.recipes().resolve(spec.result(), 1, spec.id());
                ItemStack icon = result == null
                    ? ItemBuilder.of(Material.CRAFTING_TABLE).build() : result.clone();
                // Adds one dark gray line, "<type key> - <id>", or only the id when the spec is
                // missing.
                return ItemBuilder.copy(icon)
                    .appendLore(List.of(core.messages().parse("<dark_gray>"
                        + (spec == null ? id : spec.type().key() + " - " + id))))
                    .build();
            },
            // qualsiasi click mostra il riepilogo della ricetta nella chat
            (id, click) -> core.messages().send(viewer, "menu.recipe-info", "id", id));
    }

    /** Uovo di spawn per il tipo di mob, con l'uovo di zombie come ripiego. */
    private static Material eggFor(String type) {
        if (type == null) {
            return Material.ZOMBIE_SPAWN_EGG;
        }
        // Builds the material name from the type: "SKELETON" becomes "SKELETON_SPAWN_EGG". When
        // Materials.of yields null, the zombie egg is used.
        Material egg = Materials.of(type + "_SPAWN_EGG");
        return egg == null ? Material.ZOMBIE_SPAWN_EGG : egg;
    }

    @Override
    protected Component title() {
        return layout.title(titleFallback);
    }

    @Override
    protected int rows() {
        // Six rows unless the menu configuration sets another count.
        return layout.rows(6);
    }

    @Override
    protected void build() {
        // Example: with 28 content slots and 60 ids, perPage is 28 and pages is ceil(60/28) = 3.
        // Page 2 covers indices 56 to 83, and the loop stops at 60, filling 4 slots. With no ids,
        // pages is still 1, so page becomes 0.
        int[] slots = layout.contentSlots(rows());
        int perPage = Math.max(1, slots.length);
        int pages = Math.max(1, (int) Math.ceil(ids.size() / (double) perPage));
        // Clamps page into the range 0 to pages-1, so a value larger than the current list allows
        // cannot start the window past the end of ids.
        page = Math.max(0, Math.min(page, pages - 1));

        fillEmpty(layout.filler());
        // An empty list puts the placeholder icon in the middle content slot, slots[slots.length /
        // 2].
        if (ids.isEmpty()) {
            set(slots[slots.length / 2], layout.emptyIcon("<gray>Non c'e' ancora niente qui"));
        }

        // Content slot i gets the id at page * perPage + i. Its handler captures that id, calls
        // click(), and then passes the id and click type to the factory's onClick.
        for (int i = 0; i < perPage; i++) {
            int itemIndex = page * perPage + i;
            if (itemIndex >= ids.size()) {
                break;
            }
            String id = ids.get(itemIndex);
            set(slots[i], iconOf.apply(id), event -> {
                click();
                onClick.accept(id, event.getClick());
            });
        }

        // riga di navigazione: posizioni configurabili, predefinite sull'ultima riga
        int row = rows() - 1;
        // Previous appears only after page 0, and next only before the last page. Their default
        // slots are the two ends of the last row (row*9 and row*9+8) unless the layout configures
        // others.
        if (page > 0) {
            set(layout.slot("previous", row * 9), layout.icon("previous", Material.ARROW, "<gray>Indietro", null, false), event -> {
                // page() runs before the index changes. refresh() rebuilds the grid for the new
                // page, and updateInventory sends the change to the client.
                page();
                page--;
                refresh();
                viewer.updateInventory();
            });
        }
        if (page < pages - 1) {
            set(layout.slot("next", row * 9 + 8), layout.icon("next", Material.ARROW, "<gray>Avanti", null, false), event -> {
                page();
                page++;
                refresh();
                viewer.updateInventory();
            });
        }
        set(layout.slot("back", row * 9 + 4), layout.icon("back", Material.BARRIER,
            parent() == null ? "<red>Chiudi" : "<gray>Torna indietro", null, false), event -> {
            // Back defaults to the middle of the last row; its label reads "Chiudi" when there is
            // no parent.
            click();
            back();
        });

        // The deferred icon has no click handler and defaults to slot row*9+6; both its name and
        // its lore carry the deferred count.
        if (!deferred.isEmpty()) {
            set(layout.slot("deferred", row * 9 + 6), ItemBuilder.of(Material.PAPER)
                .name(core.messages().parse("<yellow>Non caricate: <count>", "count", String.valueOf(deferred.size())))
                .lore(core.messages().renderLines(viewer, "menu.deferred-lore", "count", String.valueOf(deferred.size())))
                .hideAll()
                .build());
        }
    }
}
