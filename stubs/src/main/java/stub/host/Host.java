// Stand-in for a Paper server's console with players on it (no registry serves Paper): loads the plugins, runs lines.
package stub.host;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.collect.Multimap;

import net.kyori.adventure.text.Component;
import net.lorletix.economy.api.ShadowEconomyAPI;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.potion.PotionEffect;

import stub.Out;
import stub.Server;

/**
 * The console host: starts a fresh server with the plugins, then runs one input line at a time,
 * a console command or one of the verbs that stand for what players do. After each line it lets
 * async work finish and runs the tasks it hands back, so their output belongs to that line.
 */
public final class Host {

    private static final int SETTLE_TICKS = 200;
    private static final Pattern NOTE = Pattern.compile("note=(\\d+)");
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("join", "join <nome> [op] [<lingua>]"), Map.entry("quit", "quit <nome>"), Map.entry("as", "as <nome> <comando...>"),
            Map.entry("use", "use <nome> [<x> <y> <z> | <entita'>]"), Map.entry("left", "left <nome>"),
            Map.entry("eat", "eat <nome>"), Map.entry("drop", "drop <nome>"), Map.entry("hit", "hit <attaccante> <vittima>"),
            Map.entry("kill", "kill <entita'> [by <nome>]"), Map.entry("place", "place <nome> <x> <y> <z>"),
            Map.entry("break", "break <nome> <x> <y> <z>"), Map.entry("click", "click <nome> <slot> [left|right|shift]"),
            Map.entry("close", "close <nome>"), Map.entry("craft", "craft <nome> <nove voci>"),
            Map.entry("anvil", "anvil <nome> <sinistra> <destra>"), Map.entry("slot", "slot <nome> <n>"),
            Map.entry("info", "info <nome>"), Map.entry("entities", "entities"), Map.entry("block", "block <x> <y> <z>"),
            Map.entry("recipes", "recipes"), Map.entry("wait", "wait <tick>"), Map.entry("stop", "stop"));

    private final Loader loader;
    private final LicenseServer licenseServer;
    private final List<String> startup;
    /** What each player holds on the cursor of an open window. */
    private final Map<Player, ItemStack> cursors = new HashMap<>();
    private boolean stopped;

    /** Starts a fresh server: plugin data under {@code runFolder/plugins/<name>/}; the economy stand-in when asked. */
    public Host(Path runFolder, List<Path> plugins, boolean economy) {
        Out.drain();
        Server.reset();
        licenseServer = new LicenseServer();
        Out.line("[host] server licenze (stand-in) su " + licenseServer.url() + " : mettilo in license.server per provarlo");
        loader = new Loader(runFolder);
        loader.start(plugins, economy);
        Server.get().clock().settle(SETTLE_TICKS);
        startup = Out.drain();
    }

    /** What was printed while the server started. */
    public List<String> startup() {
        return startup;
    }

    public String licenseUrl() {
        return licenseServer.url();
    }

    public boolean stopped() {
        return stopped;
    }

    /** Runs one input line and returns what was printed for it. */
    public List<String> exec(String line) {
        String text = line.strip();
        if (!text.isEmpty() && !stopped) {
            try {
                run(text.split("\\s+"), text);
            } catch (Usage usage) {
                Out.line("[host] " + usage.getMessage());
            } catch (RuntimeException failure) {
                Out.line("[host] errore: " + failure);
            }
            if (!stopped) {
                Server.get().clock().settle(SETTLE_TICKS);
            }
        }
        return Out.drain();
    }

    /** Disables the plugins, last enabled first, and stops the clock and the licence server. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        loader.stop();
        Server.get().clock().shutdown();
        licenseServer.stop();
        Out.line("[host] server fermato");
    }

    private void run(String[] w, String text) {
        String verb = w[0];
        if (!USAGE.containsKey(verb)) {
            Server.get().commands().dispatch(Server.get().console(), text);
            return;
        }
        int needed = switch (verb) {
            case "entities", "recipes", "stop" -> 1;
            case "hit", "as", "slot", "click" -> 3;
            case "anvil", "block" -> 4;
            case "place", "break" -> 5;
            case "craft" -> 11;
            default -> 2;
        };
        if (w.length < needed) {
            throw new Usage("uso: " + USAGE.get(verb));
        }
        switch (verb) {
            case "join" -> {
                boolean op = w.length > 2 && w[2].equalsIgnoreCase("op");
                join(w[1], op, w.length > (op ? 3 : 2) ? w[op ? 3 : 2] : "it_IT");
            }
            case "quit" -> quit(player(w[1]));
            case "as" -> player(w[1]).performCommand(text.split("\\s+", 3)[2]);
            case "use" -> use(player(w[1]), w);
            case "left" -> left(player(w[1]));
            case "eat" -> eat(player(w[1]));
            case "drop" -> drop(player(w[1]));
            case "hit" -> hit(entity(w[1]), entity(w[2]));
            case "kill" -> kill(entity(w[1]), w.length > 3 && w[2].equals("by") ? player(w[3]) : null);
            case "place" -> place(player(w[1]), block(w, 2));
            case "break" -> breakBlock(player(w[1]), block(w, 2));
            case "click" -> click(player(w[1]), number(w[2]), w.length > 3 ? w[3] : "left");
            case "close" -> close(player(w[1]));
            case "craft" -> craft(player(w[1]), w);
            case "anvil" -> anvil(player(w[1]), w[2], w[3]);
            case "slot" -> slot(player(w[1]), number(w[2]));
            case "info" -> info(player(w[1]));
            case "entities" -> entities();
            case "block" -> Out.line("[host] " + block(w, 1) + ": " + block(w, 1).getBlockData().getAsString());
            case "recipes" -> recipes();
            case "wait" -> waitTicks(number(w[1]));
            default -> stop();
        }
    }

    // ---- players ------------------------------------------------------------------------------

    /** The player joins with the client's language, e.g. {@code en_US}. */
    private void join(String name, boolean op, String locale) {
        if (Server.get().player(name) != null) {
            throw new Usage(name + " e' gia' in gioco");
        }
        Player player = Server.get().join(name, op);
        player.locale(Locale.forLanguageTag(locale.replace('_', '-')));
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game"));
        fire(event);
        Server.get().console().sendMessage(event.joinMessage());
    }

    private void quit(Player player) {
        close(player);
        PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game"));
        fire(event);
        Server.get().quit(player.getName());
        Server.get().console().sendMessage(event.quitMessage());
    }

    /** Right click: in the air (each hand that holds something), at a block, or at an entity. */
    private void use(Player player, String[] w) {
        if (w.length >= 5) {
            Block block = block(w, 2);
            PlayerInteractEvent event = interact(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND);
            boolean retuned = event.useInteractedBlock() != Event.Result.DENY && block.getType() == Material.NOTE_BLOCK
                    && retune(block);
            if (!retuned && !player.getInventory().getItemInOffHand().getType().isAir()) {
                interact(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.OFF_HAND);
            }
        } else if (w.length >= 3) {
            Entity target = entity(w[2]);
            PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND);
            fire(event);
            Out.line("[host] " + player.getName() + " clic destro su " + target + (event.isCancelled() ? ": annullato" : ""));
        } else {
            boolean any = false;
            for (EquipmentSlot hand : List.of(EquipmentSlot.HAND, EquipmentSlot.OFF_HAND)) {
                if (!held(player, hand).getType().isAir()) {
                    interact(player, Action.RIGHT_CLICK_AIR, null, hand);
                    any = true;
                }
            }
            if (!any) {
                Out.line("[host] " + player.getName() + " clic destro in aria a mani vuote: nessun evento");
            }
        }
    }

    private void left(Player player) {
        interact(player, Action.LEFT_CLICK_AIR, null, EquipmentSlot.HAND);
    }

    private PlayerInteractEvent interact(Player player, Action action, Block block, EquipmentSlot hand) {
        ItemStack item = held(player, hand);
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item.getType().isAir() ? null : item, block,
                block == null ? null : BlockFace.UP, hand);
        fire(event);
        Out.line("[host] " + player.getName() + " " + action.name().toLowerCase(Locale.ROOT) + " (" + hand + ")"
                + (block == null ? "" : " su " + block + ": blocco " + result(event.useInteractedBlock()))
                + ", oggetto " + result(event.useItemInHand()));
        return event;
    }

    /** A note block goes up one note, as a right click does in vanilla. */
    private static boolean retune(Block block) {
        Matcher note = NOTE.matcher(block.getBlockData().getAsString());
        if (!note.find()) {
            return false;
        }
        block.setBlockData(Bukkit.createBlockData(note.replaceFirst("note=" + (Integer.parseInt(note.group(1)) + 1) % 25)));
        Out.line("[host] " + block + ": " + block.getBlockData().getAsString());
        return true;
    }

    private void eat(Player player) {
        ItemStack hand = inHand(player);
        // Any item can be eaten here, food or not; the event's item and replacement are never read
        // back, and no food, saturation or effects are given, all of which a server applies.
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(player, hand, EquipmentSlot.HAND);
        fire(event);
        if (event.isCancelled()) {
            Out.line("[host] " + player.getName() + " non riesce a consumare " + describe(hand) + ": annullato");
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        Out.line("[host] " + player.getName() + " consuma " + Out.name(hand));
    }

    private void drop(Player player) {
        ItemStack hand = inHand(player);
        ItemStack before = hand.clone();
        ItemStack one = hand.clone();
        one.setAmount(1);
        hand.setAmount(hand.getAmount() - 1);
        Item item = player.getWorld().dropItemNaturally(player.getLocation(), one);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        fire(event);
        if (event.isCancelled()) {
            item.remove();
            player.getInventory().setItemInMainHand(before);
            Out.line("[host] " + player.getName() + " non riesce a buttare " + describe(one) + ": annullato");
        } else {
            Out.line("[host] " + player.getName() + " butta " + item);
        }
    }

    private void slot(Player player, int slot) {
        if (slot < 0 || slot > 8) {
            throw new Usage("lo slot in mano va da 0 a 8");
        }
        player.getInventory().setHeldItemSlot(slot);
        ItemStack item = player.getInventory().getItemInMainHand();
        Out.line("[host] " + player.getName() + " tiene lo slot " + slot + ": " + (item.getType().isAir() ? "vuoto" : describe(item)));
    }

    // ---- fighting -----------------------------------------------------------------------------

    /** A melee hit: the damage event fires inside {@code damage}, which applies it unless cancelled. */
    private void hit(Entity attacker, Entity victim) {
        if (!(victim instanceof LivingEntity living)) {
            throw new Usage(victim + " non e' un essere vivente");
        }
        double before = living.getHealth();
        // No attack cooldown, critical hit or enchantment bonus is applied here, unlike vanilla
        // melee.
        living.damage(attackDamage(attacker), attacker);
        Out.line("[host] " + attacker + " colpisce " + victim + ": salute " + Out.num(before) + " -> "
                + (living.isDead() || living.getHealth() > before ? "morto" : Out.num(living.getHealth())));
    }

    /** The attacker's attack damage, with the weapon in its main hand (its own modifiers, else its material's). */
    private static double attackDamage(Entity attacker) {
        if (!(attacker instanceof LivingEntity living)) {
            return 1;
        }
        double damage = living.getAttribute(Attribute.ATTACK_DAMAGE).getValue();
        if (attacker instanceof HumanEntity human) {
            ItemStack weapon = human.getInventory().getItemInMainHand();
            ItemMeta meta = weapon.getItemMeta();
            Multimap<Attribute, AttributeModifier> modifiers = meta == null || meta.getAttributeModifiers() == null
                    ? weapon.getType().getDefaultAttributeModifiers() : meta.getAttributeModifiers();
            // Only ADD_NUMBER modifiers count here; the multiplying operations a server also
            // applies to attack damage are skipped, e.g. a base of 1 with a weapon's +6 gives 7.
            for (AttributeModifier modifier : modifiers.get(Attribute.ATTACK_DAMAGE)) {
                if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                    damage += modifier.getAmount();
                }
            }
        }
        return damage;
    }

    private void kill(Entity target, Player by) {
        if (target instanceof LivingEntity living) {
            living.setKiller(by);
            living.setHealth(0);
        } else {
            target.remove();
        }
        Out.line("[host] " + target + (target.isDead() || target instanceof Player ? " ucciso" : " non e' morto"));
    }

    // ---- blocks -------------------------------------------------------------------------------

    /** The held block goes into the world first; the event may then change it, or cancel and put the old one back. */
    private void place(Player player, Block block) {
        ItemStack hand = inHand(player);
        if (!hand.getType().isBlock()) {
            throw new Usage(describe(hand) + " non e' un blocco");
        }
        BlockData old = block.getBlockData();
        block.setBlockData(hand.getType().createBlockData());
        // The replaced block state and the block placed against are passed as null here, while on
        // a server listeners get both.
        BlockPlaceEvent event = new BlockPlaceEvent(block, null, null, hand, player, true, EquipmentSlot.HAND);
        fire(event);
        if (event.isCancelled()) {
            block.setBlockData(old);
            Out.line("[host] " + player.getName() + " non riesce a piazzare " + describe(hand) + ": annullato");
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            hand.setAmount(hand.getAmount() - 1);
        }
        Out.line("[host] " + block + ": " + block.getBlockData().getAsString());
    }

    private void breakBlock(Player player, Block block) {
        Material type = block.getType();
        if (type == null || type.isAir()) {
            throw new Usage("in " + block + " non c'e' niente da rompere");
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        fire(event);
        if (event.isCancelled()) {
            Out.line("[host] " + player.getName() + " non riesce a rompere " + block + ": annullato");
            return;
        }
        block.setType(Material.AIR);
        String drop = "";
        if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE && type.isItem()) {
            // The drop is always one item of the block's own material, with no loot table, tool
            // check or experience; a server would, for example, drop cobblestone from stone mined
            // with a pickaxe and nothing when it is mined by hand.
            drop = ", cade " + block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
        Out.line("[host] " + block + ": rotto" + drop);
    }

    // ---- windows ------------------------------------------------------------------------------

    /** A click on a raw slot of the open window; if not cancelled, the cursor takes or puts as vanilla does. */
    private void click(Player player, int raw, String how) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        if (raw < 0 || raw >= top.getSize() + (top == view.getBottomInventory() ? 0 : 36)) {
            throw new Usage("lo slot " + raw + " non e' nella finestra");
        }
        ClickType type = how.equals("right") ? ClickType.RIGHT : how.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
        InventoryAction action = type.isShiftClick() ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : type.isRightClick() ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        // The slot type is always CONTAINER here, even for hotbar, armour or result slots, which a
        // server reports as QUICKBAR, ARMOR or RESULT.
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, raw, type, action);
        fire(event);
        if (event.isCancelled()) {
            Out.line("[host] " + player.getName() + " clic sullo slot " + raw + ": annullato");
            return;
        }
        Inventory inventory = view.getInventory(raw);
        int slot = view.convertSlot(raw);
        ItemStack there = inventory.getItem(slot);
        ItemStack cursor = cursors.remove(player);
        // Shift-click only moves a stack between the top and bottom inventories; with only the
        // player's own inventory open it does nothing, where a server moves the stack between the
        // hotbar and the main slots.
        if (type.isShiftClick()) {
            if (there != null && top != view.getBottomInventory()) {
                inventory.setItem(slot, null);
                Map<Integer, ItemStack> left = (inventory == top ? view.getBottomInventory() : top).addItem(there);
                inventory.setItem(slot, left.get(0));
            }
        } else if (cursor == null) {
            if (there != null) {
                cursor = there.clone();
                cursor.setAmount(type.isRightClick() ? (there.getAmount() + 1) / 2 : there.getAmount());
                there.setAmount(there.getAmount() - cursor.getAmount());
            }
        } else if (there == null || there.isSimilar(cursor)) {
            int put = Math.min(cursor.getMaxStackSize() - (there == null ? 0 : there.getAmount()),
                    type.isRightClick() ? 1 : cursor.getAmount());
            ItemStack placed = cursor.clone();
            placed.setAmount((there == null ? 0 : there.getAmount()) + put);
            inventory.setItem(slot, placed);
            cursor.setAmount(cursor.getAmount() - put);
        } else {
            inventory.setItem(slot, cursor);
            cursor = there;
        }
        if (cursor != null && cursor.getAmount() > 0) {
            cursors.put(player, cursor);
        }
        Out.line("[host] " + player.getName() + " clic sullo slot " + raw + ", cursore: "
                + (cursors.containsKey(player) ? describe(cursor) : "vuoto"));
    }

    /** Closes the open window; what was on the cursor goes back into the inventory. */
    private void close(Player player) {
        ItemStack cursor = cursors.remove(player);
        if (cursor != null) {
            give(player, cursor);
        }
        if (player.getOpenInventory().getTopInventory() != player.getInventory()) {
            player.closeInventory();
            Out.line("[host] " + player.getName() + " chiude la finestra");
        }
    }

    /** Fills a crafting grid; the result shows; if one remains it is crafted, using one of each input. */
    private void craft(Player player, String[] w) {
        ItemStack[] matrix = new ItemStack[9];
        int[] fromSlot = new int[9];
        Map<Integer, Integer> uses = new HashMap<>();
        for (int cell = 0; cell < 9; cell++) {
            matrix[cell] = entry(player, w[2 + cell]);
            fromSlot[cell] = w[2 + cell].startsWith("#") ? number(w[2 + cell].substring(1)) : -1;
            if (fromSlot[cell] >= 0 && uses.merge(fromSlot[cell], 1, Integer::sum) > player.getInventory().getItem(fromSlot[cell]).getAmount()) {
                throw new Usage("nello slot " + fromSlot[cell] + " non ce n'e' abbastanza");
            }
        }
        CraftingInventory grid = new CraftingInventory(null);
        grid.setMatrix(matrix);
        Recipe recipe = grid.getRecipe();
        grid.setResult(recipe == null ? null : recipe.getResult());
        InventoryView view = new InventoryView(grid, player.getInventory(), player);
        grid.getViewers().add(player);
        fire(new PrepareItemCraftEvent(grid, view, false));
        ItemStack result = grid.getResult();
        Out.line("[host] banco da lavoro: " + (result == null ? "nessun risultato" : describe(result)));
        if (result == null) {
            return;
        }
        CraftItemEvent event = new CraftItemEvent(recipe, view, InventoryType.SlotType.RESULT, 0, ClickType.LEFT,
                InventoryAction.PICKUP_ALL);
        fire(event);
        if (event.isCancelled()) {
            Out.line("[host] " + player.getName() + " non riesce a creare " + describe(result) + ": annullato");
            return;
        }
        // Only #<n> entries take an item from the inventory; a named material costs nothing, and
        // one result is crafted per line, with no crafting of several at once as a server's
        // shift-click does.
        for (int slot : fromSlot) {
            if (slot >= 0) {
                ItemStack used = player.getInventory().getItem(slot);
                used.setAmount(used.getAmount() - 1);
            }
        }
        give(player, result.clone());
        Out.line("[host] " + player.getName() + " crea " + describe(result));
    }

    private void anvil(Player player, String left, String right) {
        AnvilInventory anvil = new AnvilInventory(null);
        anvil.setItem(0, entry(player, left));
        anvil.setItem(1, entry(player, right));
        InventoryView view = new InventoryView(anvil, player.getInventory(), player);
        anvil.getViewers().add(player);
        PrepareAnvilEvent event = new PrepareAnvilEvent(view, null);
        fire(event);
        ItemStack result = event.getResult();
        // Only the preview is shown: the result is never taken here, so no items or levels are
        // used, unlike taking it from a server's anvil.
        Out.line("[host] incudine: " + (result == null || result.getType().isAir() ? "nessun risultato"
                : describe(result) + " (costo " + anvil.getRepairCost() + " livelli)"));
    }

    /** A material, {@code -} for empty, or {@code #<n>} for a copy of one item of the player's slot n. */
    private static ItemStack entry(Player player, String text) {
        if (text.equals("-")) {
            return null;
        }
        if (text.startsWith("#")) {
            int slot = number(text.substring(1));
            ItemStack item = slot >= 0 && slot < player.getInventory().getSize() ? player.getInventory().getItem(slot) : null;
            if (item == null) {
                throw new Usage("lo slot " + slot + " di " + player.getName() + " e' vuoto");
            }
            ItemStack one = item.clone();
            one.setAmount(1);
            return one;
        }
        Material material = Material.matchMaterial(text);
        if (material == null || !material.isItem() || material.isAir()) {
            throw new Usage("materiale sconosciuto: " + text);
        }
        return new ItemStack(material);
    }

    // ---- looking around -----------------------------------------------------------------------

    private void info(Player player) {
        Location at = player.getLocation();
        Out.line("[host] " + player.getName() + ": salute " + Out.num(player.getHealth()) + "/"
                + Out.num(player.getAttribute(Attribute.MAX_HEALTH).getValue()) + ", fame " + player.getFoodLevel()
                + ", " + player.getGameMode() + ", " + at.getWorld().getName() + " " + Out.num(at.getX()) + " "
                + Out.num(at.getY()) + " " + Out.num(at.getZ()) + ", slot in mano " + player.getInventory().getHeldItemSlot()
                + ", esperienza " + player.getTotalExperience());
        for (PotionEffect effect : player.getActivePotionEffects()) {
            Out.line("  effetto " + effect.getType().getKey().getKey() + " " + (effect.getAmplifier() + 1) + " per "
                    + effect.getDuration() + " tick");
        }
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                Out.line("  [" + slot + "] " + describe(item));
            }
        }
        RegisteredServiceProvider<ShadowEconomyAPI> economy = Bukkit.getServicesManager().getRegistration(ShadowEconomyAPI.class);
        if (economy != null) {
            Out.line("  saldo ShadowEconomy: " + Out.num(economy.getProvider().balance(player.getUniqueId())));
        }
    }

    private static void entities() {
        List<Entity> all = Server.get().world().getEntities();
        Out.line("[host] entita': " + all.size());
        for (Entity entity : all) {
            Out.line("  " + entity + (entity instanceof LivingEntity living ? ", salute " + Out.num(living.getHealth())
                    : entity instanceof Item item ? " x" + item.getItemStack().getAmount() : ""));
        }
    }

    private static void recipes() {
        List<Recipe> all = Server.get().recipes();
        Out.line("[host] ricette: " + all.size());
        for (Recipe recipe : all) {
            Out.line("  " + (recipe instanceof Keyed keyed ? keyed.getKey().asString() : recipe.getClass().getSimpleName()));
        }
    }

    private static void waitTicks(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            Server.get().clock().tick();
        }
        Out.line("[host] passati " + ticks + " tick");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static void fire(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    private static String result(Event.Result result) {
        return result == Event.Result.DENY ? "negato" : "ok";
    }

    /** The stack in a hand itself; air when empty. */
    private static ItemStack held(Player player, EquipmentSlot hand) {
        return hand == EquipmentSlot.HAND ? player.getInventory().getItemInMainHand() : player.getInventory().getItemInOffHand();
    }

    private static ItemStack inHand(Player player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) {
            throw new Usage(player.getName() + " non ha niente in mano");
        }
        return hand;
    }

    /** Into the inventory; what does not fit falls at the player's feet. */
    private static void give(Player player, ItemStack item) {
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    /** Name (and material when named) and amount. */
    private static String describe(ItemStack item) {
        String name = Out.name(item);
        return (name.equals(item.getType().name()) ? name : name + " (" + item.getType() + ")") + " x" + item.getAmount();
    }

    private static Player player(String name) {
        Player player = Server.get().player(name);
        if (player == null) {
            throw new Usage(name + " non e' in gioco");
        }
        return player;
    }

    /** A player's name or an entity's number ({@code 5} or {@code #5}). */
    private static Entity entity(String text) {
        String digits = text.startsWith("#") ? text.substring(1) : text;
        if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
            Entity entity = Server.get().entity(Integer.parseInt(digits));
            if (entity == null) {
                throw new Usage("nessuna entita' numero " + digits);
            }
            return entity;
        }
        return player(text);
    }

    private static Block block(String[] w, int from) {
        return Server.get().world().getBlockAt(number(w[from]), number(w[from + 1]), number(w[from + 2]));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException notNumber) {
            throw new Usage("non e' un numero intero: " + text);
        }
    }

    /** A line the host cannot run, with the reason. */
    private static final class Usage extends RuntimeException {
        Usage(String message) {
            super(message, null, false, false);
        }
    }
}
