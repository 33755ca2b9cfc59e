/*
 * Builds and holds every service of the plugin, so the rest of the code reaches each one through a
 * single shared core object. The constructor creates the services in a fixed order, and passes
 * this core to those that need to look up other services. The database is the one service set
 * afterwards through its setter; until then the stat methods treat storage as absent. The class
 * also keeps a pair of stat-counter helpers and an item-delivery helper that runs on the
 * scheduler.
 */
package net.lorletix.customizer;

import java.util.Map;
import java.util.logging.Logger;

import net.lorletix.customizer.action.ActionRunner;
import net.lorletix.customizer.block.BlockRegistry;
import net.lorletix.customizer.block.BlockStore;
import net.lorletix.customizer.core.command.CommandRegistry;
import net.lorletix.customizer.core.config.ConfigService;
import net.lorletix.customizer.core.diag.ErrorReporter;
import net.lorletix.customizer.core.gui.MenuManager;
import net.lorletix.customizer.core.storage.Database;
import net.lorletix.customizer.core.storage.Schema;
import net.lorletix.customizer.core.task.Scheduler;
import net.lorletix.customizer.core.text.MessageService;
import net.lorletix.customizer.core.ui.ConfirmService;
import net.lorletix.customizer.diag.Diagnostics;
import net.lorletix.customizer.enchant.EnchantRegistry;
import net.lorletix.customizer.integration.EconomyBridge;
import net.lorletix.customizer.integration.SuiteBridge;
import net.lorletix.customizer.item.Behaviours;
import net.lorletix.customizer.item.HoldTicker;
import net.lorletix.customizer.item.ItemRegistry;
import net.lorletix.customizer.license.LicenseService;
import net.lorletix.customizer.mob.BossService;
import net.lorletix.customizer.mob.MobService;
import net.lorletix.customizer.recipe.RecipeService;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/** Contenitore di stato centrale del plugin. */
public final class CustomizerCore {

    private final Plugin plugin;
    private final Logger log;
    private final Scheduler scheduler;
    private final ConfigService configs;
    private final MessageService messages;
    private final ErrorReporter errors;
    private final CommandRegistry commands;
    private final ConfirmService confirmations;
    private final MenuManager menus;

    private final LicenseService license;
    private final Diagnostics diagnostics;
    private final SuiteBridge suite;

    private final EconomyBridge economy;
    private final ActionRunner actions;
    private final ItemRegistry items;
    private final Behaviours behaviours;
    private final HoldTicker holdTicker;
    private final EnchantRegistry enchants;
    private final MobService mobs;
    private final BossService bosses;
    private final BlockRegistry blocks;
    private final BlockStore blockStore;
    private final RecipeService recipes;
    /**
     * Not final and null until database(Database) is called; bumpStat and stat check for null
     * rather than assuming storage exists.
     */
    private Database database;

    /**
     * Holds zero until startupMillis(long) stores a value.
     */
    private long startupMillis;

    /**
     * Order matters here: configs must exist before MessageService, which receives it. Services
     * that take this get the core while it is still being built, so any field assigned after them
     * is still null if they read it in their own constructor.
     */
    public CustomizerCore(Plugin plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
        this.scheduler = new Scheduler(plugin);
        this.configs = new ConfigService(plugin);
        this.messages = new MessageService(configs);
        this.errors = new ErrorReporter(log);
        this.commands = new CommandRegistry();
        this.confirmations = new ConfirmService(this);
        this.menus = new MenuManager();
        this.license = new LicenseService(this);
        this.diagnostics = new Diagnostics(this);
        this.suite = new SuiteBridge(this);
        this.economy = new EconomyBridge(this);
        this.actions = new ActionRunner(this);
        this.items = new ItemRegistry(this);
        this.behaviours = new Behaviours(this);
        this.holdTicker = new HoldTicker(this);
        this.enchants = new EnchantRegistry(this);
        this.mobs = new MobService(this);
        this.bosses = new BossService(this);
        this.blocks = new BlockRegistry(this);
        this.blockStore = new BlockStore(this);
        this.recipes = new RecipeService(this);
    }

    public Plugin plugin() {
        return plugin;
    }

    public Logger log() {
        return log;
    }

    public Scheduler scheduler() {
        return scheduler;
    }

    public ConfigService configs() {
        return configs;
    }

    public MessageService messages() {
        return messages;
    }

    public ErrorReporter errors() {
        return errors;
    }

    public CommandRegistry commands() {
        return commands;
    }

    public ConfirmService confirmations() {
        return confirmations;
    }

    public MenuManager menus() {
        return menus;
    }

    /**
     * Delegates to the message service, so the label follows whatever that service currently
     * reports.
     */
    public String label() {
        return messages.label();
    }

    public LicenseService license() {
        return license;
    }

    public Diagnostics diagnostics() {
        return diagnostics;
    }

    public SuiteBridge suite() {
        return suite;
    }

    public EconomyBridge economy() {
        return economy;
    }

    public ActionRunner actions() {
        return actions;
    }

    public ItemRegistry items() {
        return items;
    }

    public Behaviours behaviours() {
        return behaviours;
    }

    public HoldTicker holdTicker() {
        return holdTicker;
    }

    public EnchantRegistry enchants() {
        return enchants;
    }

    public MobService mobs() {
        return mobs;
    }

    public BossService bosses() {
        return bosses;
    }

    public BlockRegistry blocks() {
        return blocks;
    }

    public BlockStore blockStore() {
        return blockStore;
    }

    public RecipeService recipes() {
        return recipes;
    }

    public Database db() {
        return database;
    }

    /**
     * Passing null turns stat counting back into a no-op and makes stat return zero.
     */
    public void database(Database db) {
        this.database = db;
    }

    public void bumpStat(String k, long by) {
        // Skips the work when there is no storage, and for a zero delta that would not change the
        // value.
        if (database == null || by == 0) {
            return;
        }
        // The update runs off the calling thread. The database field is read when the task runs,
        // not when it is scheduled.
        scheduler.async(() -> {
            try {
                // Failures are swallowed, so a failed update silently loses that increment. For
                // example, bumpStat("kills", 3) schedules one update with key "kills" and amount
                // 3.
                database.update(Schema.bumpStat(database), k, by);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Unlike bumpStat, this query runs synchronously on the caller's thread and returns 0 when
     * there is no database.
     */
    public long stat(String k) {
        if (database == null) {
            return 0;
        }
        return database.count("SELECT v FROM " + database.tStats + " WHERE k = ?", k);
    }

    /** Consegna un item: nell'inventario se c'e' spazio, a terra se no. */
    public void give(Player player, ItemStack stack) {
        // Null input and air stacks are ignored, so no empty item is ever delivered.
        if (player == null || stack == null || stack.getType().isAir()) {
            return;
        }
        // Runs on the player's own entity scheduler.
        scheduler.entity(player, () -> {
            // Bukkit's addItem returns the portions that did not fit, keyed by argument index. For
            // example, 64 items with room for 40 leave 24 in this map.
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(stack);
            if (overflow.isEmpty()) {
                return;
            }
            for (ItemStack left : overflow.values()) {
                // Each leftover stack is dropped at the player's location instead of being
                // discarded.
                player.getWorld().dropItemNaturally(player.getLocation(), left);
            }
            // Sent once after all drops, not once per leftover stack, and only when something
            // overflowed.
            messages.send(player, "item.inventory-full");
        });
    }

    public long startupMillis() {
        return startupMillis;
    }

    /**
     * Only stores the value; this class never measures the startup time itself.
     */
    public void startupMillis(long value) {
        this.startupMillis = value;
    }
}
