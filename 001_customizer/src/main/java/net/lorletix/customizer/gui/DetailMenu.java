/*
 * Builds a one-definition detail sheet for a custom item, mob or enchantment. Each static factory
 * looks the id up in its registry and renders the fact lines through message keys. It builds a
 * preview stack and hands the constructor a take action with the permission that guards it.
 * build() then places the preview with the facts appended to its lore, the take button when an
 * action exists, a file button and a back button. Every slot number passed to the layout is a
 * default the menu config can override. Facts are computed once in the factory, so their order is
 * the display order and they are not refreshed by build().
 */
package net.lorletix.customizer.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.gui.ItemBuilder;
import net.lorletix.customizer.core.gui.Menu;
import net.lorletix.customizer.core.gui.MenuLayout;
import net.lorletix.customizer.enchant.EnchantDefinition;
import net.lorletix.customizer.item.ItemDefinition;
import net.lorletix.customizer.mob.LiveMob;
import net.lorletix.customizer.mob.MobDefinition;
import net.lorletix.customizer.model.Behaviour;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/// One item, mob or spell rendered as a compact sheet: the preview with its
/// essential facts in the lore, and the buttons that matter most -
/// take one, see its file, go back.
///
/// A definition that cannot be found is shown as a barrier item instead of a preview.
public final class DetailMenu extends Menu {

    private final MenuLayout layout;
    private final String id;
    private final ItemStack preview;
    private final List<Component> facts;
    /**
     * Null means no give button is placed; every factory here passes an action, so the button's
     * presence depends on this field alone.
     */
    private final Runnable take;
    private final String takePermission;
    private final String file;

    private DetailMenu(CustomizerCore core, Player viewer, String menu, String id,
                       ItemStack preview, List<Component> facts, Runnable take, String takePermission, String file) {
        super(core, viewer);
        // The menu section name comes from the factory ("item-editor", "mob-detail" or
        // "enchant-detail"), so each kind of sheet reads its own slots, icons and rows.
        this.layout = new MenuLayout(core.configs().menu(menu), core.messages());
        this.id = id;
        this.preview = preview;
        this.facts = facts;
        this.take = take;
        this.takePermission = takePermission;
        this.file = file;
    }

    @Override
    protected Component title() {
        // Supplies a default title and an id placeholder that a configured title can use.
        return layout.title("<light_purple>" + id, "id", id);
    }

    @Override
    protected int rows() {
        // Five rows unless the menu config says otherwise.
        return layout.rows(5);
    }

    @Override
    protected void build() {
        fillEmpty(layout.filler());

        // A null preview, such as a missing mob or enchantment, becomes a barrier named with the
        // missing message; otherwise the facts follow the preview's existing lore.
        ItemStack shown = preview == null
                ? ItemBuilder.of(Material.BARRIER).name(text("menu.detail.missing")).build()
                : ItemBuilder.copy(preview).appendLore(facts).build();
        set(layout.slot("preview", 13), shown);

        if (take != null) {
            set(layout.slot("give", 29), layout.icon("give", Material.HOPPER, "<green>Prendine uno",
                            List.of(), false, "id", id),
                    click -> {
                        // The permission is checked on every click, not when the menu is built, so
                        // a viewer without it still sees the button but gets the no-permission
                        // message naming the node.
                        if (takePermission != null && !viewer.hasPermission(takePermission)) {
                            core.messages().send(viewer, "command.no-permission", "perm", takePermission);
                            return;
                        }
                        take.run();
                    });
        }
        set(layout.slot("file", 33), layout.icon("file", Material.WRITABLE_BOOK, "<gray>Il file", List.of(), false, "id", id),
                click -> core.messages().send(viewer, "menu.detail.file-click", "file", file, "id", id));
        set(layout.slot("back", 40), layout.icon("back", Material.BARRIER, "<gray>Torna indietro", List.of(), false, "id", id),
                click -> {
                    // Returns to the menu this one was opened from when there is one; a sheet
                    // opened directly just closes the inventory.
                    if (parent() != null) {
                        parent().open();
                    } else {
                        viewer.closeInventory();
                    }
                });
    }

    /// Sheet for a custom item.
    public static DetailMenu item(CustomizerCore core, Player viewer, String id) {
        ItemDefinition def = core.items().get(id);
        List<Component> facts = new ArrayList<>();
        // A missing definition still yields a sheet, with "?" as the file shown by the file
        // button.
        String file = def == null ? "?" : def.source();
        if (def != null) {
            // The leading empty line separates the facts from the preview's own lore.
            facts.add(Component.empty());
            add(core, viewer, facts, "menu.detail.id", "id", def.id());
            add(core, viewer, facts, "menu.detail.material", "value", def.material());
            String model = def.model() == null ? "" : def.model().describe();
            if (!model.isBlank()) add(core, viewer, facts, "menu.detail.model", "value", model);
            // A max stack of zero or less is treated as unset and left out.
            if (def.maxStack() > 0) add(core, viewer, facts, "menu.detail.stack", "value", String.valueOf(def.maxStack()));
            if (!def.enchantments().isEmpty()) {
                add(core, viewer, facts, "menu.detail.enchants", "value", joinEntries(def.enchantments()));
            }
            if (!def.attributes().isEmpty()) {
                // Attributes are summarised as a count, not listed.
                add(core, viewer, facts, "menu.detail.attributes", "value", String.valueOf(def.attributes().size()));
            }
            if (!def.behaviours().isEmpty()) {
                add(core, viewer, facts, "menu.detail.behaviours", "value", triggers(def.behaviours()));
            }
            add(core, viewer, facts, "menu.detail.file", "value", file);
        }
        // The preview comes from the registry's stack for an amount of 1, independent of whether
        // def was found above.
        ItemStack preview = core.items().stack(id, 1);
        return new DetailMenu(core, viewer, "item-editor", id, preview, facts,
                () -> {
                    // Each click asks the registry for a new stack of one, so repeated clicks give
                    // repeated items.
                    core.give(viewer, core.items().stack(id, 1));
                    core.messages().send(viewer, "item.given", "id", id, "amount", "1", "player", viewer.getName());
                }, "shadowcustomizer.admin.give", file);
    }

    /// Sheet for a custom mob.
    public static DetailMenu mob(CustomizerCore core, Player viewer, String id) {
        MobDefinition def = core.mobs().get(id);
        List<Component> facts = new ArrayList<>();
        String file = def == null ? "?" : def.source();
        ItemStack preview;
        if (def == null) {
            preview = null;
        } else {
            facts.add(Component.empty());
            add(core, viewer, facts, "menu.detail.id", "id", def.id());
            add(core, viewer, facts, "menu.detail.type", "value", def.type());
            // number() drops a zero fraction, so a health of 20.0 shows as "20".
            add(core, viewer, facts, "menu.detail.health", "value", number(def.health()));
            add(core, viewer, facts, "menu.detail.damage", "value", number(def.damage()));
            if (def.armor() > 0) add(core, viewer, facts, "menu.detail.armor", "value", number(def.armor()));
            if (def.boss()) {
                add(core, viewer, facts, "menu.detail.boss", "value", String.valueOf(def.phases().size()));
            }
            if (!def.abilities().isEmpty()) {
                add(core, viewer, facts, "menu.detail.abilities", "value", String.valueOf(def.abilities().size()));
            }
            if (def.experience() > 0) add(core, viewer, facts, "menu.detail.experience", "value", String.valueOf(def.experience()));
            // A snapshot of how many live mobs use this id, taken when the sheet is created.
            add(core, viewer, facts, "menu.detail.live", "value", String.valueOf(liveOf(core, id)));
            add(core, viewer, facts, "menu.detail.file", "value", file);
            // The preview uses the mob's configured name when it has one, else the id in white,
            // and glows for bosses.
            preview = ItemBuilder.of(Material.ZOMBIE_SPAWN_EGG)
                    .name(core.messages().parse(def.hasName() ? def.name() : "<white>" + id))
                    .glow(def.boss()).hideAll().build();
        }
        return new DetailMenu(core, viewer, "mob-detail", id, preview, facts,
                () -> {
                    // Spawns one mob at the viewer's current location.
                    core.mobs().spawn(id, viewer.getLocation(), "gui");
                    core.messages().send(viewer, "mob.spawned", "id", id, "amount", "1");
                }, "shadowcustomizer.admin.spawn", file);
    }

    /// Sheet for an enchantment.
    public static DetailMenu enchant(CustomizerCore core, Player viewer, String id) {
        EnchantDefinition def = core.enchants().definition(id);
        List<Component> facts = new ArrayList<>();
        String file = def == null ? "?" : def.source();
        // A definition can exist while its enchantment does not resolve yet; the sheet then says a
        // restart is needed and shows a plain book.
        boolean active = core.enchants().enchantment(id) != null;
        ItemStack preview;
        if (def == null) {
            preview = null;
        } else {
            facts.add(Component.empty());
            if (!def.description().isBlank()) {
                facts.add(core.messages().parse("<gray>" + def.description()));
                facts.add(Component.empty());
            }
            add(core, viewer, facts, "menu.detail.max-level", "value", String.valueOf(def.maxLevel()));
            add(core, viewer, facts, "menu.detail.on-items", "value", niceList(def.supportedItems()));
            if (def.anvilCost() > 0) add(core, viewer, facts, "menu.detail.anvil", "value", String.valueOf(def.anvilCost()));
            // A positive weight selects the from-table message; either message is rendered with no
            // placeholders.
            add(core, viewer, facts, def.weight() > 0 ? "menu.detail.from-table" : "menu.detail.not-from-table");
            if (!def.exclusiveWith().isEmpty()) {
                add(core, viewer, facts, "menu.detail.exclusive", "value", niceList(def.exclusiveWith()));
            }
            if (!def.effects().isEmpty()) {
                add(core, viewer, facts, "menu.detail.behaviours", "value", triggers(def.effects()));
            }
            facts.add(core.messages().parse(active ? "<green>Attivo" : "<red>Aspetta un riavvio del server"));
            preview = ItemBuilder.of(active ? Material.ENCHANTED_BOOK : Material.BOOK)
                    .name(core.messages().parse(def.name())).hideAll().build();
        }
        return new DetailMenu(core, viewer, "enchant-detail", id, preview, facts,
                () -> {
                    // Applies level 1 of the enchantment to the item in the main hand.
                    ItemStack held = viewer.getInventory().getItemInMainHand();
                    // The enchantment is resolved again at click time instead of reusing the
                    // active flag from when the sheet was built.
                    var enchant = core.enchants().enchantment(id);
                    if (enchant == null) {
                        core.messages().send(viewer, "enchant.needs-restart", "id", id);
                        return;
                    }
                    // An empty hand is rejected before any item meta is read.
                    if (held.getType().isAir()) {
                        core.messages().send(viewer, "enchant.empty-hand");
                        return;
                    }
                    var meta = held.getItemMeta();
                    if (meta == null) return;
                    // Adds level 1; the true argument lets Bukkit ignore the enchantment's level
                    // limits.
                    meta.addEnchant(enchant, 1, true);
                    // The edited meta must be written back for the held stack to change.
                    held.setItemMeta(meta);
                    core.messages().send(viewer, "enchant.applied", "id", id, "level", "1");
                }, "shadowcustomizer.admin.enchant", file);
    }

    /**
     * Renders one message key for the viewer with its placeholders and appends the result as a
     * lore line.
     */
    private static void add(CustomizerCore core, Player viewer, List<Component> facts, String key, Object... placeholders) {
        facts.add(core.messages().render(viewer, key, placeholders));
    }

    private static int liveOf(CustomizerCore core, String id) {
        int n = 0;
        for (LiveMob live : core.mobs().living()) {
            // The match ignores case, so a live mob recorded as "Boss" counts for the id "boss".
            if (id.equalsIgnoreCase(live.definitionId())) n++;
        }
        return n;
    }

    private static String number(double value) {
        // Whole values print without a decimal: 20.0 becomes "20", while 2.5 stays "2.5".
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String joinEntries(Map<String, Integer> values) {
        List<String> out = new ArrayList<>(values.size());
        // Each entry becomes "key level" in the map's iteration order; {sharpness=5, unbreaking=3}
        // gives "sharpness 5, unbreaking 3".
        for (Map.Entry<String, Integer> entry : values.entrySet()) out.add(entry.getKey() + " " + entry.getValue());
        return String.join(", ", out);
    }

    private static String triggers(Map<Behaviour.Trigger, ?> values) {
        List<String> out = new ArrayList<>(values.size());
        // Trigger names are lower-cased with underscores turned into hyphens; a constant FOO_BAR
        // would show as "foo-bar".
        for (Behaviour.Trigger trigger : values.keySet()) out.add(trigger.name().toLowerCase(Locale.ROOT).replace('_', '-'));
        return String.join(", ", out);
    }

    private static String niceList(List<String> values) {
        // Empty lists show "-", up to three are joined in full, and longer ones are cut: five
        // values show the first three followed by " (+2)".
        if (values.isEmpty()) return "-";
        if (values.size() <= 3) return String.join(", ", values);
        return String.join(", ", values.subList(0, 3)) + " (+" + (values.size() - 3) + ")";
    }
}
