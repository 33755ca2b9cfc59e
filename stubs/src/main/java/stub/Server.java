// Stand-in for a Paper server's state (no registry serves Paper).
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

/**
 * The whole in-memory server behind {@link org.bukkit.Bukkit}: one world "world", the players,
 * the console, plugins and events, services, the clock, the commands and the recipes.
 */
public final class Server {

    private static Server current;

    private final AtomicInteger entityIds = new AtomicInteger();
    private final World world = new World("world");
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, String> known = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager services = new ServicesManager();
    private final Clock clock = new Clock();
    private final CommandMap commands = new CommandMap();
    private final List<Recipe> recipes = new CopyOnWriteArrayList<>();

    /** Two vanilla recipes, so that a custom item can be tried in a recipe that is not the plugin's. */
    private Server() {
        recipes.add(new ShapelessRecipe(NamespacedKey.minecraft("blaze_powder"), new ItemStack(Material.BLAZE_POWDER, 2))
                .addIngredient(new RecipeChoice.MaterialChoice(Material.BLAZE_ROD)));
        recipes.add(new ShapedRecipe(NamespacedKey.minecraft("stick"), new ItemStack(Material.STICK, 4))
                .shape("P", "P").setIngredient('P', new RecipeChoice.MaterialChoice(Material.OAK_PLANKS)));
    }

    public static synchronized Server get() {
        if (current == null) {
            current = new Server();
        }
        return current;
    }

    /** A fresh server for a new host or test: the old clock stops, custom enchantments leave the registry. */
    public static synchronized Server reset() {
        if (current != null) {
            current.clock.shutdown();
        }
        ((SimpleRegistry<?>) Registry.ENCHANTMENT).reset();
        current = new Server();
        return current;
    }

    public World world() {
        return world;
    }

    public ConsoleCommandSender console() {
        return console;
    }

    public PluginManager pluginManager() {
        return pluginManager;
    }

    public ServicesManager services() {
        return services;
    }

    public Clock clock() {
        return clock;
    }

    public CommandMap commands() {
        return commands;
    }

    /** The registered recipes, in registration order (editable). */
    public List<Recipe> recipes() {
        return recipes;
    }

    public int nextEntityId() {
        return entityIds.incrementAndGet();
    }

    /** A player comes online at the world's spawn; an operator has every permission. */
    public synchronized Player join(String name, boolean op) {
        Player player = new Player(name, op, world.getSpawnLocation());
        online.put(name.toLowerCase(Locale.ROOT), player);
        known.put(name.toLowerCase(Locale.ROOT), name);
        world.addEntity(player);
        return player;
    }

    /** The player goes offline and leaves the world (the host fires the quit event first). */
    public synchronized Player quit(String name) {
        Player player = online.remove(name.toLowerCase(Locale.ROOT));
        if (player != null) {
            player.setOnline(false);
            player.remove(EntityRemoveEvent.Cause.PLAYER_QUIT);
        }
        return player;
    }

    /** The online player with this name (any case), or null. */
    public synchronized Player player(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized List<Player> players() {
        return new ArrayList<>(online.values());
    }

    /** The name as a player who once joined wrote it, or null. */
    public synchronized String knownName(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    /** The entity in the world with this number, or null. */
    public Entity entity(int id) {
        for (Entity entity : world.getEntities()) {
            if (entity.getEntityId() == id) {
                return entity;
            }
        }
        return null;
    }
}
