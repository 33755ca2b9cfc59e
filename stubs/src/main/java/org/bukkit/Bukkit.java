// Stand-in for org.bukkit.Bukkit (no registry serves Paper).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import net.kyori.adventure.text.Component;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import stub.Server;

/** The static face of the server: every call goes to {@link Server}. */
public final class Bukkit {

    private Bukkit() {
    }

    public static String getMinecraftVersion() {
        // Always 1.21.8 in this stub, whereas Paper reports the version of the running server.
        return "1.21.8";
    }

    public static String getName() {
        return "Paper";
    }

    public static String getVersion() {
        // A fixed text in this stub, unlike Paper, whose version string names the build it runs.
        return "stand-in (MC: " + getMinecraftVersion() + ")";
    }

    /** Players' ids are the offline-mode ones ({@link Player#uuidOf}). */
    public static boolean getOnlineMode() {
        // Always false in this stub, whereas Paper follows the server's online-mode setting.
        return false;
    }

    public static BukkitScheduler getScheduler() {
        return Server.get().clock();
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return Server.get().clock();
    }

    public static RegionScheduler getRegionScheduler() {
        return Server.get().clock();
    }

    public static AsyncScheduler getAsyncScheduler() {
        return Server.get().clock();
    }

    public static PluginManager getPluginManager() {
        return Server.get().pluginManager();
    }

    public static ServicesManager getServicesManager() {
        return Server.get().services();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return Server.get().console();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return Server.get().commands().dispatch(sender, commandLine);
    }

    public static List<World> getWorlds() {
        // A single world in this stub, whereas Paper lists every loaded world.
        return List.of(Server.get().world());
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Server.get().players();
    }

    public static Player getPlayerExact(String name) {
        return Server.get().player(name);
    }

    /** The exact name, else the shortest online name that starts with it. */
    public static Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String prefix = name.toLowerCase(Locale.ROOT);
        for (Player player : Server.get().players()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public static Player getPlayer(UUID id) {
        for (Player player : Server.get().players()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player, or one who joined before, or null. */
    public static OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player online = getPlayerExact(name);
        String known = Server.get().knownName(name);
        return online != null ? online : known == null ? null : offline(known);
    }

    /** Never null: with no such player, one with the offline-mode id of the name. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer cached = getOfflinePlayerIfCached(name);
        return cached != null ? cached : offline(name);
    }

    private static OfflinePlayer offline(String name) {
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return Player.uuidOf(name);
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    /** Registers a recipe; a key already registered is an error, as on Paper. */
    public static boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (getRecipe(key) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        return Server.get().recipes().add(recipe);
    }

    public static boolean removeRecipe(NamespacedKey key) {
        Recipe recipe = getRecipe(key);
        return recipe != null && Server.get().recipes().remove(recipe);
    }

    public static Recipe getRecipe(NamespacedKey key) {
        for (Recipe recipe : Server.get().recipes()) {
            if (recipe instanceof Keyed keyed && keyed.getKey().equals(key)) {
                return recipe;
            }
        }
        return null;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }

    /** A block state from its full text, e.g. {@code minecraft:note_block[instrument=harp,note=3,powered=false]}. */
    public static BlockData createBlockData(String data) {
        return new BlockData(data);
    }
}
