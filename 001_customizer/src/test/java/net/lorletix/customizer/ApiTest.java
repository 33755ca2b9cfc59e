/*
 * Exercises the plugin's public API as another plugin would meet it: the API interface is resolved
 * by name through the ShadowCustomizer plugin's own class loader, fetched from the services
 * manager, and its methods are invoked reflectively by name and argument count. Results are cast
 * at each call site, and record-like results such as item or mob info are read through reflective
 * accessor calls as well. Each test starts a TestServer in a temporary directory, drives it with
 * script lines and checks both API answers and the server's text output. The event test hooks a
 * recorder straight into each event's HandlerList and checks the order in which the events arrive.
 */
package net.lorletix.customizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The public API as another plugin reaches it, through the services manager with the
 * classes of ShadowCustomizer's own loader (as ShadowCustomizerModels does).
 */
class ApiTest {

    @TempDir
    Path dir;

    /**
     * API classes must come from this loader: a Class resolved through the test's own loader would
     * be a different class from the one the service was registered under.
     */
    private static ClassLoader loader() {
        return Bukkit.getPluginManager().getPlugin("ShadowCustomizer").getClass().getClassLoader();
    }

    private static Object api() throws Exception {
        // Loads and initialises the interface through the plugin's loader; the services manager
        // returns the registered provider for it, or null when none is registered.
        return Bukkit.getServicesManager().load(Class.forName("net.lorletix.customizer.api.ShadowCustomizerAPI", true, loader()));
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(String name, Object... args) throws Exception {
        // The provider is looked up afresh on every call rather than cached.
        Object api = api();
        // Only the first interface the provider class implements is searched, and only name and
        // parameter count are compared. So call("item", "nessuno") reaches the one-argument item
        // and call("item", id, 2) the two-argument one.
        for (Method method : api.getClass().getInterfaces()[0].getMethods()) {
            // The unchecked cast is not checked here; a wrong type only fails where the caller
            // assigns or casts the result.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) return (T) method.invoke(api, args);
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Every location is placed in the first loaded world.
     */
    private static Location at(int x, int y, int z) {
        return new Location(Bukkit.getWorlds().get(0), x, y, z);
    }

    /** Items and counts. */
    @Test
    void itemsAndReports() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            server.run("join Steve");
            // orElseThrow fails the test if the id is not known.
            ItemStack wand = (ItemStack) ((Optional<?>) call("item", "bacchetta_tempesta", 2)).orElseThrow();
            assertEquals(2, wand.getAmount());
            assertEquals(Optional.of("bacchetta_tempesta"), call("itemIdOf", wand));
            assertTrue((boolean) call("isItem", wand, "bacchetta_tempesta"));
            assertFalse((boolean) call("isCustomItem", new ItemStack(Material.STICK)));
            assertEquals(Optional.empty(), call("item", "nessuno"));
            assertTrue(((Collection<String>) call("itemIdsWithTag", "MAGIA")).contains("bacchetta_tempesta"));
            Object blade = ((Optional<?>) call("itemInfo", "lama_del_lupo")).orElseThrow();
            // The info object's type is not visible to the test, so its material accessor is
            // called reflectively; here it yields a String.
            assertEquals("IRON_SWORD", blade.getClass().getMethod("material").invoke(blade));
            assertTrue((boolean) call("give", Bukkit.getPlayerExact("Steve"), "mela_incantata", 3));
            assertFalse((boolean) call("give", Bukkit.getPlayerExact("Steve"), "nessuno", 1));
            // The three apples given through the API must show up in Steve's inventory report.
            assertTrue(server.text("wait 1", "info Steve").contains("Mela incantata (APPLE) x3"));
            // Counts are read per kind in this order: ten items, two mobs, three enchantments, two
            // blocks, no recipes, none under altro. The lambda rewraps call's checked exceptions
            // as AssertionError because a stream map cannot throw them.
            assertEquals(List.of(10, 2, 3, 2, 0, 0), Arrays.stream(new String[] {"items", "mob", "incantesimi", "blocchi", "ricette", "altro"})
                    .map(kind -> { try { return (Integer) call("countOf", kind); } catch (Exception e) { throw new AssertionError(e); } }).toList());
        }
    }

    /** Mobs, enchantments and blocks. */
    @Test
    void mobsEnchantsAndBlocks() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            Entity guard = (Entity) ((Optional<?>) call("spawnMob", "guardiano", at(5, 64, 5))).orElseThrow();
            assertEquals(Optional.of("guardiano"), call("mobIdOf", guard));
            // This zombie is spawned straight through the world, so it is not custom until
            // applyMob tags it.
            Entity zombie = Bukkit.getWorlds().get(0).spawnEntity(at(6, 64, 6), EntityType.ZOMBIE);
            assertFalse((boolean) call("isCustomMob", zombie));
            assertTrue((boolean) call("applyMob", zombie, "guardiano"));
            assertTrue((boolean) call("isCustomMob", zombie));
            Object info = ((Optional<?>) call("mobInfo", "guardiano")).orElseThrow();
            // health comes back boxed as a Double, so it is compared with 40.0, not 40.
            assertEquals(40.0, info.getClass().getMethod("health").invoke(info));

            ItemStack sword = new ItemStack(Material.IRON_SWORD);
            assertTrue((boolean) call("enchant", sword, "vampirismo", 2));
            assertEquals(2, (int) call("enchantLevel", sword, "vampirismo"));
            assertFalse((boolean) call("enchant", sword, "nessuno", 1));
            assertTrue(((Collection<String>) call("enchantIds")).contains("rovi"));

            assertTrue((boolean) call("placeBlock", "lampada_runica", at(2, 64, 2)));
            server.run("wait 1");
            assertEquals(Optional.of("lampada_runica"), call("blockAt", at(2, 64, 2)));
            assertEquals(Optional.empty(), call("blockAt", at(3, 64, 3)));
            // blockStateOf gives the note-block state allocated to the id, and -1 for an unknown
            // id; blockInfo's text must carry the same number as state=N.
            int state = call("blockStateOf", "lampada_runica");
            assertTrue(call("blockInfo", "lampada_runica").toString().contains("state=" + state));
            assertEquals(-1, (int) call("blockStateOf", "nessuno"));
            // In the world itself the custom block appears as a vanilla note block.
            assertTrue(server.text("block 2 64 2").contains("minecraft:note_block"));
        }
    }

    /** The events other plugins listen to, fired by use, spawn, death, place and break. */
    @Test
    void eventsForOtherPlugins() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            Seen seen = new Seen();
            Plugin plugin = Bukkit.getPluginManager().getPlugin("ShadowCustomizer");
            for (String name : List.of("CustomItemUseEvent", "CustomMobSpawnEvent", "CustomMobDeathEvent",
                    "CustomBlockPlaceEvent", "CustomBlockBreakEvent")) {
                // Each event class is loaded through the plugin's loader. Its static handler list
                // then takes the recorder at MONITOR priority with ignoreCancelled false, so
                // cancelled events are recorded too.
                Class<?> type = Class.forName("net.lorletix.customizer.api.event." + name, true, loader());
                ((HandlerList) type.getMethod("getHandlerList").invoke(null)).register(new RegisteredListener(
                        seen, Seen.class.getMethod("on", Event.class), EventPriority.MONITOR, plugin, false));
            }
            // Using the scroll spawns a mob, which is then killed, and the block is given, placed
            // and broken. Between them these actions fire all five events.
            server.run("join Steve op", "as Steve scus item give pergamena_evocazione", "use Steve", "kill 2 by Steve",
                    "as Steve scus block give lampada_runica", "place Steve 4 64 4", "break Steve 4 64 4");
            // The mob spawn is recorded before the item use, so the spawn event reaches listeners
            // before the use event does.
            assertEquals(List.of("CustomMobSpawnEvent", "CustomItemUseEvent", "CustomMobDeathEvent",
                    "CustomBlockPlaceEvent", "CustomBlockBreakEvent"), seen.names);
        }
    }

    /** What another plugin's listener would see. */
    public static final class Seen implements Listener {
        /**
         * Simple event class names, in the order the events reached this listener.
         */
        final List<String> names = new ArrayList<>();

        public void on(Event event) {
            names.add(event.getClass().getSimpleName());
        }
    }
}
