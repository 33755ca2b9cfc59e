/*
 * Routes the plugin's admin command and its aliases. run reads the first argument and hands off to
 * one handler per area, and most of those switch again on the second argument. Most handlers check
 * a permission through ctx.require before acting, reply through message keys, and reach all state
 * through the core's registries. Item refresh, mob kill and a player's reload go through the
 * confirmation service, and their callbacks run later and re-read live state. Block-store reads
 * run on an async task and hop back with sync before messaging, and complete supplies tab
 * suggestions by argument position.
 */
package net.lorletix.customizer.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.ShadowCustomizerPlugin;
import net.lorletix.customizer.block.BlockDefinition;
import net.lorletix.customizer.core.command.CommandCtx;
import net.lorletix.customizer.core.command.ShadowCommand;
import net.lorletix.customizer.core.ui.ChatButtons;
import net.lorletix.customizer.diag.Diagnostics;
import net.lorletix.customizer.enchant.EnchantDefinition;
import net.lorletix.customizer.gui.ListMenu;
import net.lorletix.customizer.gui.MainMenu;
import net.lorletix.customizer.item.ItemDefinition;
import net.lorletix.customizer.license.License;
import net.lorletix.customizer.license.LicenseKey;
import net.lorletix.customizer.license.LicenseService;
import net.lorletix.customizer.license.Limits;
import net.lorletix.customizer.mob.LiveMob;
import net.lorletix.customizer.mob.MobDefinition;
import net.lorletix.customizer.recipe.RecipeSpec;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The command {@code /shadowcustomizer} and its aliases {@code /scus} and {@code /custom} — the
 * administration surface of the plugin, and the player-facing doorway into the main menu.
 *
 * <pre>
 * /scus                     open the main menu (players)
 * /scus item give &lt;id&gt; [player] [amount]
 * /scus item list
 * /scus item info &lt;id&gt;
 * /scus item hand           diagnose the item in the main hand
 * /scus item refresh        replace the item in the hand with a fresh one (confirmed)
 * /scus mob spawn &lt;id&gt; [amount]
 * /scus mob list
 * /scus mob info &lt;id&gt;
 * /scus mob kill &lt;id&gt;      despawn every living instance of the mob (confirmed)
 * /scus enchant &lt;id&gt; [level]  apply an enchantment to the item in the hand
 * /scus enchant list
 * /scus block give &lt;id&gt; [player] [amount]
 * /scus block list
 * /scus block where &lt;id&gt;
 * /scus recipe list
 * /scus diag
 * /scus status
 * /scus reload
 * /scus license [claim|activate|refresh]
 * /scus gui
 * </pre>
 */
public final class CustomizerCommand extends ShadowCommand {

    /**
     * Registers the primary name, the two aliases, the description text and the base permission
     * through the ShadowCommand setters.
     */
    public CustomizerCommand(CustomizerCore core) {
        super(core, "shadowcustomizer");
        aliases("scus", "custom");
        description("Item, incantesimi, mob, blocchi e ricette personalizzati");
        permission("shadowcustomizer.use");
    }

    @Override
    protected void run(CommandCtx ctx) {
        // An absent first argument defaults to the empty string, so a bare command lands in the
        // same case as gui and menu and opens the menu.
        String sub = ctx.lower(0, "");
        switch (sub) {
            case "", "gui", "menu" -> open(ctx);
            case "help", "?" -> help(ctx);
            case "item" -> item(ctx);
            case "mob" -> mob(ctx);
            case "enchant" -> enchant(ctx);
            case "block" -> block(ctx);
            case "recipe" -> recipe(ctx);
            case "diag" -> diagnostics(ctx);
            case "status" -> status(ctx);
            case "reload" -> reload(ctx);
            case "license" -> license(ctx);
            // Anything unmatched is echoed back under the sub placeholder, so a typo is shown to
            // the sender as typed.
            default -> ctx.msg("command.unknown-subcommand", "sub", sub);
        }
    }

    private void open(CommandCtx ctx) {
        Player player = ctx.player();
        // Opening the menu needs the gui permission on top of the command's own base permission.
        ctx.require("shadowcustomizer.gui");
        new MainMenu(core, player).open();
    }

    private void help(CommandCtx ctx) {
        ctx.msg("help.header");
        // Each help key printed here is also the fallback message of the matching subcommand
        // switch, so changing a key means changing both places.
        for (String line : List.of("help.item", "help.mob", "help.enchant", "help.block",
                "help.recipe", "help.gui", "help.diag", "help.status", "help.reload", "help.license")) {
            ctx.msg(line);
        }
    }

    // ---- item ---------------------------------------------------------------------

    private void item(CommandCtx ctx) {
        // A missing or unrecognised second argument falls to the default branch and shows the item
        // help line.
        switch (ctx.lower(1, "")) {
            case "give" -> itemGive(ctx);
            case "list" -> itemList(ctx);
            case "info" -> itemInfo(ctx);
            case "hand" -> itemHand(ctx);
            case "refresh" -> itemRefresh(ctx);
            default -> ctx.msg("help.item");
        }
    }

    private void itemGive(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.give");
        // str returns null when the argument is absent, which is the usage case.
        String id = ctx.str(2);
        if (id == null) {
            ctx.msg("item.give-usage");
            return;
        }
        if (!core.items().has(id)) {
            ctx.msg("item.unknown", "id", id);
            return;
        }
        // "give <id> <amount>" and "give <id> <player>" are both reasonable
        boolean thirdIsAmount = isNumber(ctx.str(3));
        // With no third argument the target falls back to the sender.
        Player target = (ctx.has(3) && !thirdIsAmount) ? ctx.onlinePlayer(3) : ctx.player();
        // The amount is clamped to 1..2304 and read from position 3 or 4 depending on the branch
        // above. For example, "give sword 5000" yields 2304 and "give sword 0" yields 1.
        int amount = Math.max(1, Math.min(2304, thirdIsAmount ? ctx.intOr(3, 1) : ctx.intOr(4, 1)));
        // This probe stack is only built to confirm that the id produces an item and to learn its
        // max stack size. Capping it at 64 keeps the probe itself a legal size.
        ItemStack stack = core.items().stack(id, Math.min(64, amount));
        if (stack == null) {
            ctx.msg("item.unknown", "id", id);
            return;
        }

        // build in stack-sized chunks so a large request cannot produce an impossible stack
        int left = amount;
        while (left > 0) {
            // Each batch is the item's max stack size or what is left. For example, 150 with a max
            // of 64 gives 64, 64 and then 22. The outer max(1, ...) keeps the loop finite even if
            // the max stack size were reported as 0.
            int batch = Math.max(1, Math.min(stack.getMaxStackSize(), left));
            // Every batch is a fresh stack from the registry rather than a clone of the probe, and
            // delivery is left to core.give.
            core.give(target, core.items().stack(id, batch));
            left -= batch;
        }
        ctx.msg("item.given", "id", id, "amount", String.valueOf(amount), "player", target.getName());
        // playerOrNull is null for the console, so a console give always notifies the target,
        // while a self-give skips the duplicate message.
        if (!target.equals(ctx.playerOrNull())) {
            core.messages().send(target, "item.received", "id", id, "amount", String.valueOf(amount));
        }
    }

    private void itemList(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.list");
        List<String> ids = core.items().ids();
        if (ids.isEmpty()) {
            ctx.msg("item.none");
            return;
        }
        ctx.msg("item.list-header", "count", String.valueOf(ids.size()));
        // The viewer decides the output format: plain text lines for the console, clickable lines
        // for players.
        Player viewer = ctx.playerOrNull();
        for (String id : ids) {
            if (viewer == null) {
                ctx.raw("<gray>- <white><id>", "id", id);
                continue;
            }
            // in-game the id is clickable straight to a /give
            viewer.sendMessage(core.messages().parse("<gray>- <white><id> ", "id", id)
                    .append(ChatButtons.action(core, viewer, "item.button-give",
                            "/" + core.label() + " item give " + id,
                            "item.button-give-hover", "id", id)));
        }
        // Ids that were deferred rather than loaded are not in the list above, so only their count
        // is reported.
        if (!core.items().deferred().isEmpty()) {
            ctx.msg("item.deferred", "count", String.valueOf(core.items().deferred().size()));
        }
    }

    private void itemInfo(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.list");
        // A missing id is passed to get as null. The unknown message then substitutes "?" through
        // the str default.
        ItemDefinition def = core.items().get(ctx.str(2));
        if (def == null) {
            ctx.msg("item.unknown", "id", ctx.str(2, "?"));
            return;
        }
        ctx.msg("item.info-header", "id", def.id());
        ctx.msg("item.info-source", "source", def.source());
        ctx.msg("item.info-material", "material", def.material());
        ctx.msg("item.info-model", "model", def.model().describe());
        ctx.msg("item.info-revision", "revision", String.valueOf(def.revision()));
        // Behaviours are shown by the key of each type in the map, joined with commas, or "-" when
        // there are none.
        ctx.msg("item.info-behaviours", "list",
                def.behaviours().isEmpty() ? "-"
                        : String.join(", ", def.behaviours().keySet().stream().map(t -> t.key()).toList()));
        if (!def.tags().isEmpty()) {
            ctx.msg("item.info-tags", "tags", String.join(", ", def.tags()));
        }
    }

    private void itemHand(CommandCtx ctx) {
        Player player = ctx.player();
        ItemStack held = player.getInventory().getItemInMainHand();
        // A null id means the held stack carries no custom-item identity, and the handler stops
        // there.
        String id = core.items().idOf(held);
        if (id == null) {
            ctx.msg("item.hand-not-custom");
            return;
        }
        // The definition can be absent even though the stack names an id. The revision line then
        // shows "?" as the current revision, and the missing-definition message replaces the stale
        // check.
        ItemDefinition def = core.items().get(id);
        ctx.msg("item.hand-id", "id", id);
        ctx.msg("item.hand-revision", "revision", String.valueOf(core.items().revisionOf(held)),
                "current", def == null ? "?" : String.valueOf(def.revision()));
        if (def == null) {
            ctx.msg("item.hand-missing-definition");
        } else if (core.items().isStale(held)) {
            ctx.msg("item.hand-stale");
        }
    }

    /** Replaces a stale custom item in hand with a freshly built stack — preserving the count. */
    private void itemRefresh(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.refresh");
        Player player = ctx.player();
        ItemStack held = player.getInventory().getItemInMainHand();
        String id = core.items().idOf(held);
        if (id == null) {
            ctx.msg("item.hand-not-custom");
            return;
        }
        // Refreshing needs a live definition to build from, so an orphaned item is rejected before
        // asking for confirmation.
        ItemDefinition def = core.items().get(id);
        if (def == null) {
            ctx.msg("item.hand-missing-definition");
            return;
        }
        // The lambda runs only after the player confirms. The trailing array supplies placeholder
        // pairs for the prompt text.
        core.confirmations().ask(player, "item.refresh-confirm", () -> {
            // the hand may have changed before the answer: read it again
            ItemStack now = player.getInventory().getItemInMainHand();
            // If the hand now holds something else, including a different custom item, the
            // confirmation is treated as expired and nothing is replaced.
            if (!id.equals(core.items().idOf(now))) {
                core.messages().send(player, "confirm.expired");
                return;
            }
            // The count comes from the stack re-read at confirmation time, not from the one seen
            // when the command was typed.
            ItemStack fresh = core.items().stack(id, now.getAmount());
            // A null build ends the callback without any message to the player.
            if (fresh == null) {
                return;
            }
            player.getInventory().setItemInMainHand(fresh);
            core.messages().send(player, "item.refresh-done", "id", id);
        }, new Object[]{"id", id});
    }

    // ---- mob ------------------------------------------------------------------------

    private void mob(CommandCtx ctx) {
        switch (ctx.lower(1, "")) {
            case "spawn" -> mobSpawn(ctx);
            case "list" -> mobList(ctx);
            case "info" -> mobInfo(ctx);
            case "kill" -> mobKill(ctx);
            default -> ctx.msg("help.mob");
        }
    }

    private void mobSpawn(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.spawn");
        Player player = ctx.player();
        String id = ctx.str(2);
        // A missing id and an unknown id share the same reply, with "?" standing in when no id was
        // given.
        if (id == null || !core.mobs().has(id)) {
            ctx.msg("mob.unknown", "id", id == null ? "?" : id);
            return;
        }
        // Clamped to 1..50, so "spawn zombie 200" spawns 50 and an unreadable amount spawns one.
        // Every copy appears at the player's location, and the spawn call is tagged with the
        // source string "comando".
        int amount = Math.max(1, Math.min(50, ctx.intOr(3, 1)));
        for (int i = 0; i < amount; i++) {
            core.mobs().spawn(id, player.getLocation(), "comando");
        }
        ctx.msg("mob.spawned", "id", id, "amount", String.valueOf(amount));
    }

    private void mobList(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.list");
        List<String> ids = core.mobs().ids();
        if (ids.isEmpty()) {
            ctx.msg("mob.none");
            return;
        }
        ctx.msg("mob.list-header", "count", String.valueOf(ids.size()));
        Player viewer = ctx.playerOrNull();
        for (String id : ids) {
            MobDefinition def = core.mobs().get(id);
            // The boss tag is appended to the raw template itself, so it appears in both the
            // console line and the clickable player line.
            String boss = def != null && def.boss() ? " <red>[boss]" : "";
            if (viewer == null) {
                ctx.raw("<gray>- <white><id>" + boss, "id", id);
                continue;
            }
            viewer.sendMessage(core.messages().parse("<gray>- <white><id>" + boss + " ", "id", id)
                    .append(ChatButtons.action(core, viewer, "mob.button-spawn",
                            "/" + core.label() + " mob spawn " + id,
                            "mob.button-spawn-hover", "id", id)));
        }
    }

    private void mobInfo(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.list");
        MobDefinition def = core.mobs().get(ctx.str(2));
        if (def == null) {
            ctx.msg("mob.unknown", "id", ctx.str(2, "?"));
            return;
        }
        ctx.msg("mob.info-header", "id", def.id());
        ctx.msg("mob.info-source", "source", def.source());
        ctx.msg("mob.info-type", "type", def.type());
        ctx.msg("mob.info-health", "health",
                def.health() <= 0 ? core.messages().string("common.default") : String.valueOf(def.health()));
        ctx.msg("mob.info-boss", "boss", def.boss() ? core.messages().string("common.yes-word")
                : core.messages().string("common.no-word"));
        ctx.msg("mob.info-phases", "phases", String.valueOf(def.phases().size()));
        ctx.msg("mob.info-drops", "drops", String.valueOf(def.drops().size()));
    }

    /**
     * Removes every living instance of one mob definition, after the player confirms.
     */
    private void mobKill(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.spawn");
        Player player = ctx.player();
        String id = ctx.str(2);
        if (id == null) {
            ctx.msg("mob.kill-usage");
            return;
        }
        // This count is only taken to reject an empty request and to fill the prompt. The callback
        // recounts from the living list when it runs.
        long count = core.mobs().living().stream()
                .filter(m -> m.definitionId().equalsIgnoreCase(id)).count();
        if (count == 0) {
            ctx.msg("mob.kill-none", "id", id);
            return;
        }
        core.confirmations().ask(player, "mob.kill-confirm", () -> {
            // walk a snapshot, since removals may change the living list
            int killed = 0;
            // The loop walks a copy so that removals made while it runs cannot disturb the
            // iteration.
            for (LiveMob live : new ArrayList<>(core.mobs().living())) {
                if (!live.definitionId().equalsIgnoreCase(id)) {
                    continue;
                }
                Mob entity = live.entity();
                // Removal is handed to the scheduler on the entity's own context, so killed counts
                // scheduled removals rather than completed ones.
                core.scheduler().entity(entity, entity::remove);
                killed++;
            }
            core.messages().send(player, "mob.kill-done", "id", id, "count", String.valueOf(killed));
        }, new Object[]{"id", id, "count", String.valueOf(count)});
    }

    // ---- enchant --------------------------------------------------------------------

    private void enchant(CommandCtx ctx) {
        // "list" is checked before the enchant permission because listing has its own permission.
        // Otherwise the second argument is the enchantment id itself and the level sits third.
        if (ctx.lower(1, "").equals("list")) {
            enchantList(ctx);
            return;
        }
        ctx.require("shadowcustomizer.admin.enchant");
        Player player = ctx.player();
        String id = ctx.str(1);
        if (id == null) {
            ctx.msg("enchant.usage");
            return;
        }
        Enchantment enchantment = core.enchants().enchantment(id);
        // No server enchantment for the id splits two ways: no definition at all means unknown,
        // while a definition without a registered enchantment means it needs a restart.
        if (enchantment == null) {
            EnchantDefinition def = core.enchants().definition(id);
            ctx.msg(def == null ? "enchant.unknown" : "enchant.needs-restart", "id", id);
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) {
            ctx.msg("enchant.empty-hand");
            return;
        }
        EnchantDefinition def = core.enchants().definition(id);
        // The level is capped by the definition's maxLevel, or by 5 when there is none. For
        // example, a max of 3 and "enchant frost 10" apply level 3, and a missing level applies 1.
        int max = def == null ? 5 : def.maxLevel();
        int level = Math.max(1, Math.min(max, ctx.intOr(2, 1)));
        ItemMeta meta = held.getItemMeta();
        if (meta == null) {
            ctx.msg("enchant.empty-hand");
            return;
        }
        // Passing true to addEnchant bypasses the enchantment's own level restriction, so the
        // clamp above is the only bound.
        meta.addEnchant(enchantment, level, true);
        // Bukkit hands out item meta as a copy, so the enchantment only reaches the held item once
        // the meta is set back.
        held.setItemMeta(meta);
        ctx.msg("enchant.applied", "id", id, "level", String.valueOf(level));
    }

    private void enchantList(CommandCtx ctx) {
        ctx.require("shadowcustomizer.enchants");
        if (core.enchants().count() == 0) {
            ctx.msg("enchant.none");
            return;
        }
        Player viewer = ctx.playerOrNull();
        // Players get the enchant menu instead of chat lines. The text listing below is reached
        // only from the console.
        if (viewer != null) {
            ListMenu.enchants(core, viewer).open();
            return;
        }
        ctx.msg("enchant.list-header", "count", String.valueOf(core.enchants().count()),
                "active", String.valueOf(core.enchants().activeCount()));
        for (EnchantDefinition def : core.enchants().all()) {
            // A definition counts as active only when the server resolved an enchantment for its
            // id. Otherwise the line gets the restart tag.
            boolean active = core.enchants().enchantment(def.id()) != null;
            ctx.raw("<gray>- <white><id> <dark_gray>(<levels>)<state>",
                    "id", def.id(), "levels", "max " + def.maxLevel(),
                    "state", active ? "" : " <red>[serve un riavvio]");
        }
    }

    // ---- block ----------------------------------------------------------------------

    private void block(CommandCtx ctx) {
        switch (ctx.lower(1, "")) {
            case "give" -> blockGive(ctx);
            case "list" -> blockList(ctx);
            case "where" -> blockWhere(ctx);
            default -> ctx.msg("help.block");
        }
    }

    private void blockGive(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.give");
        String id = ctx.str(2);
        // itemFor receives the raw argument, possibly null, and one null check covers both a
        // missing id and an unknown one.
        ItemStack stack = core.blocks().itemFor(id);
        if (stack == null) {
            ctx.msg("block.unknown", "id", id == null ? "?" : id);
            return;
        }
        boolean thirdIsAmount = isNumber(ctx.str(3));
        Player target = (ctx.has(3) && !thirdIsAmount) ? ctx.onlinePlayer(3) : ctx.player();
        // Unlike item give, block give makes a single stack capped at 64, with the same
        // amount-or-player reading of the third argument.
        stack.setAmount(Math.max(1, Math.min(64, thirdIsAmount ? ctx.intOr(3, 1) : ctx.intOr(4, 1))));
        core.give(target, stack);
        ctx.msg("block.given", "id", id, "player", target.getName());
    }

    private void blockList(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.list");
        if (core.blocks().count() == 0) {
            ctx.msg("block.none");
            return;
        }
        ctx.msg("block.list-header", "count", String.valueOf(core.blocks().count()),
                "free", String.valueOf(core.blocks().allocator().free()));
        for (BlockDefinition def : core.blocks().all()) {
            ctx.raw("<gray>- <white><id> <dark_gray>(stato <state>)",
                    "id", def.id(), "state", String.valueOf(core.blocks().stateOf(def.id())));
        }
    }

    /** Lists the placements of one block definition, read from the store off the main thread. */
    private void blockWhere(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.list");
        String id = ctx.str(2);
        if (id == null) {
            ctx.msg("block.where-usage");
            return;
        }
        // Both store queries run off the main thread. The listing is capped at 20 lines while the
        // total counts every placement, and the replies are posted back through sync.
        core.scheduler().async(() -> {
            long total = core.blockStore().countOf(id);
            List<String> lines = core.blockStore().where(id, 20);
            core.scheduler().sync(() -> {
                ctx.msg("block.where-header", "id", id, "count", String.valueOf(total));
                for (String line : lines) {
                    ctx.raw("<gray>  <line>", "line", line);
                }
            });
        });
    }

    // ---- recipe ----------------------------------------------------------------------

    private void recipe(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.list");
        if (core.recipes().count() == 0) {
            ctx.msg("recipe.none");
            return;
        }
        ctx.msg("recipe.list-header", "count", String.valueOf(core.recipes().count()),
                "registered", String.valueOf(core.recipes().registeredCount()));
        for (RecipeSpec spec : core.recipes().all()) {
            ctx.raw("<gray>- <white><id> <dark_gray>(<type> -> <result>)",
                    "id", spec.id(), "type", spec.type().key(), "result", spec.result());
        }
    }

    // ---- diag / status / reload -------------------------------------------------------

    private void diagnostics(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.diag");
        // Runtime entries are listed first, each with its kind, id, repeat count and detail, using
        // "-" when the detail is null.
        List<Diagnostics.Entry> runtime = core.diagnostics().all();
        if (runtime.isEmpty()) {
            ctx.msg("diag.clean");
        } else {
            ctx.msg("diag.header", "count", String.valueOf(runtime.size()));
            for (Diagnostics.Entry entry : runtime) {
                ctx.raw("<gray>- <yellow><kind> <white><id> <dark_gray>x<count> - <detail>",
                        "kind", entry.kind(), "id", entry.id(),
                        "count", String.valueOf(entry.count()),
                        "detail", entry.detail() == null ? "-" : entry.detail());
            }
        }
        // configuration problems collected from every registry
        List<String> problems = new ArrayList<>();
        // Problems from each registry are concatenated in a fixed order, configs first, so the
        // numbering of problems stays stable between runs.
        problems.addAll(core.configs().problems());
        problems.addAll(core.items().problems());
        problems.addAll(core.mobs().problems());
        problems.addAll(core.enchants().problems());
        problems.addAll(core.blocks().problems());
        problems.addAll(core.recipes().problems());
        if (!problems.isEmpty()) {
            ctx.msg("diag.config-header", "count", String.valueOf(problems.size()));
            for (String problem : problems) {
                ctx.raw("<red>- <white><line>", "line", problem);
            }
        }
        // Enchantments waiting for a restart are listed separately from the configuration
        // problems.
        List<String> restart = core.enchants().needsRestart();
        if (!restart.isEmpty()) {
            ctx.msg("diag.needs-restart", "list", String.join(", ", restart));
        }
        // block rows pointing at definitions that no longer exist are worth reporting too
        core.scheduler().async(() -> {
            // Orphaned rows are read asynchronously, so when present this message arrives after
            // everything else diagnostics printed. When there are none, nothing is sent.
            List<String> orphans = core.blockStore().orphans();
            if (orphans.isEmpty()) {
                return;
            }
            core.scheduler().sync(() -> ctx.msg("diag.orphan-blocks", "list", String.join(", ", orphans)));
        });
    }

    private void status(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.status");
        // The version comes from the plugin's own metadata. The tier and state below are the enum
        // names from the license service.
        ctx.msg("status.header", "version", core.plugin().getPluginMeta().getVersion());
        ctx.msg("status.tier", "tier", core.license().tier().name(),
                "state", core.license().state().name());
        ctx.msg("status.counts",
                "items", String.valueOf(core.items().count()),
                "mobs", String.valueOf(core.mobs().count()),
                "enchants", String.valueOf(core.enchants().activeCount()),
                "blocks", String.valueOf(core.blocks().count()),
                "recipes", String.valueOf(core.recipes().count()));
        ctx.msg("status.live", "mobs", String.valueOf(core.mobs().liveCount()));
        ctx.msg("status.storage", "storage", core.db() == null ? "-" : core.db().description());
        ctx.msg("status.tasks", "tasks", String.valueOf(core.scheduler().liveCount()));
        ctx.msg("status.folia", "folia", core.scheduler().isFolia()
                ? core.messages().string("common.yes-word") : core.messages().string("common.no-word"));
        StringBuilder suite = new StringBuilder();
        // Only suites flagged true are listed, comma-separated. For example, {A=true, B=false,
        // C=true} gives "A, C", and no detections show the localised none word.
        for (Map.Entry<String, Boolean> entry : core.suite().detected().entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            if (!suite.isEmpty()) {
                suite.append(", ");
            }
            suite.append(entry.getKey());
        }
        ctx.msg("status.suite", "list", suite.isEmpty() ? core.messages().string("common.none") : suite.toString());
    }

    private void reload(CommandCtx ctx) {
        ctx.require("shadowcustomizer.admin.reload");
        Player player = ctx.playerOrNull();
        // The console has no one to confirm, so it reloads immediately.
        if (player == null) {
            doReload(ctx);
            return;
        }
        // the console reloads at once, players confirm first
        core.confirmations().ask(player, "reload.confirm", () -> doReload(ctx), new Object[0]);
    }

    private void doReload(CommandCtx ctx) {
        // The elapsed time is measured around the full reload. The counts below are read
        // afterwards, so they show the reloaded state.
        long started = System.currentTimeMillis();
        ((ShadowCustomizerPlugin) core.plugin()).reloadEverything();
        ctx.msg("reload.done", "ms", String.valueOf(System.currentTimeMillis() - started),
                "items", String.valueOf(core.items().count()),
                "mobs", String.valueOf(core.mobs().count()),
                "blocks", String.valueOf(core.blocks().count()),
                "recipes", String.valueOf(core.recipes().count()));
        // Enchantments cannot be re-registered by a reload, so any still pending are named after
        // the summary.
        if (!core.enchants().needsRestart().isEmpty()) {
            ctx.msg("reload.enchants-need-restart", "list", String.join(", ", core.enchants().needsRestart()));
        }
    }

    // ---- license ------------------------------------------------------------------------

    private void license(CommandCtx ctx) {
        // One permission gates every license subcommand, including the plain info view.
        ctx.require("shadowcustomizer.admin.license");
        switch (ctx.lower(1, "")) {
            case "claim" -> {
                String code = ctx.str(2);
                if (code == null) {
                    ctx.msg("license.claim-usage");
                    return;
                }
                // The sender is passed along so that the claim flow can reply to whoever ran it.
                core.license().claim(ctx.sender(), code);
            }
            case "activate" -> {
                // the key is the rest of the line
                String key = ctx.rest(2);
                // The rest of the line is required. Only a blank remainder is rejected here, and
                // the key's format is checked by activate.
                if (key.isBlank()) {
                    ctx.msg("license.activate-usage");
                    return;
                }
                LicenseKey.Result result = core.license().activate(key);
                // A successful result carries the license to describe. A failure reports only its
                // status name.
                if (result.ok()) {
                    ctx.msg("license.activate-ok", "licence", result.license().describe());
                } else {
                    ctx.msg("license.activate-failed", "reason", result.status().name());
                }
            }
            case "refresh" -> {
                core.license().reload();
                ctx.msg("license.refreshed");
            }
            // A missing or unrecognised second argument shows the license summary.
            default -> licenseInfo(ctx);
        }
    }

    private void licenseInfo(CommandCtx ctx) {
        ctx.msg("license.header");
        ctx.msg("license.tier", "tier", core.license().tier().name());
        ctx.msg("license.state", "state", core.license().state().name(),
                "reason", core.messages().string(core.license().reasonKey()));
        License license = core.license().license();
        if (license != null) {
            ctx.msg("license.details", "details", license.describe());
        }
        ctx.msg("license.key", "key", core.license().maskedKey());
        ctx.msg("license.fingerprint", "fingerprint", core.license().fingerprint());
        // The remaining grace days appear only while the state is GRACE.
        if (core.license().state() == LicenseService.State.GRACE) {
            ctx.msg("license.grace", "days", String.valueOf(core.license().graceDaysLeft()));
        }
        // Users without premium also see the free-tier caps for every registry type.
        if (!core.license().isPremium()) {
            ctx.msg("license.free-limits",
                    "items", String.valueOf(Limits.FREE.maxItems()),
                    "mobs", String.valueOf(Limits.FREE.maxMobs()),
                    "enchants", String.valueOf(Limits.FREE.maxEnchants()),
                    "blocks", String.valueOf(Limits.FREE.maxBlocks()),
                    "recipes", String.valueOf(Limits.FREE.maxRecipes()));
        }
    }

    // ---- tab completion ----------------------------------------------------------------

    @Override
    protected List<String> complete(CommandCtx ctx, int index, String partial) {
        // The first argument is read up front because the suggestions at later positions depend on
        // it.
        String sub = ctx.lower(0, "");
        // Index 0 and below offer every subcommand word, including the menu alias and help.
        if (index <= 0) {
            return List.of("item", "mob", "enchant", "block", "recipe", "gui", "menu", "diag", "status", "reload", "license", "help");
        }
        if (index == 1) {
            return switch (sub) {
                case "item" -> List.of("give", "list", "info", "hand", "refresh");
                case "mob" -> List.of("spawn", "list", "info", "kill");
                // For enchant the id sits at position 1, so the known ids are offered there, with
                // "list" prepended.
                case "enchant" -> withList(core.enchants().ids(), "list");
                case "block" -> List.of("give", "list", "where");
                case "license" -> List.of("claim", "activate", "refresh");
                default -> List.of();
            };
        }
        // Position 2 is the id slot for item, mob and block actions. Other subcommands get no
        // suggestions there.
        if (index == 2) {
            return switch (sub) {
                case "item" -> core.items().ids();
                case "mob" -> core.mobs().ids();
                case "block" -> core.blocks().ids();
                default -> List.of();
            };
        }
        // Position 3 offers online player names for any item or block action, matching the
        // optional target of the give forms.
        if (index == 3 && (sub.equals("item") || sub.equals("block"))) {
            List<String> names = new ArrayList<>();
            for (Player online : Bukkit.getOnlinePlayers()) {
                names.add(online.getName());
            }
            return names;
        }
        return List.of();
    }

    /**
     * The extra value comes first and the values follow unchanged. The list is sized so that
     * adding them never grows it.
     */
    private static List<String> withList(List<String> values, String extra) {
        List<String> out = new ArrayList<>(values.size() + 1);
        out.add(extra);
        out.addAll(values);
        return out;
    }

    static boolean isNumber(String raw) {
        // Null or blank input is not a number, so a missing third argument never counts as an
        // amount.
        if (raw == null || raw.isBlank()) {
            return false;
        }
        for (int i = 0; i < raw.length(); i++) {
            // Only digit characters pass, so a sign or decimal point fails: "12" is true, while
            // "-3" and "1.5" are false.
            if (!Character.isDigit(raw.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
