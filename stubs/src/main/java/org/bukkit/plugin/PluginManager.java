// Stand-in for org.bukkit.plugin.PluginManager (no registry serves Paper).
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import stub.Server;

/** The loaded plugins, their enabling and disabling, and the event bus. */
public final class PluginManager {

    private final List<Plugin> plugins = new ArrayList<>();

    /** A fresh server: no plugins and no listener left from a previous one. */
    public PluginManager() {
        HandlerList.unregisterAll();
    }

    /** Stand-in for the loader: the host adds each plugin it loaded, in load order. */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /** The plugin with exactly this name, enabled or not, or null. */
    public synchronized Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + fullName(plugin));
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable failure) {
            server().log(Level.SEVERE, "Error occurred while enabling " + fullName(plugin) + " (Is it up to date?)", failure);
            disablePlugin(plugin);
        }
    }

    /** Runs onDisable, then drops the plugin's tasks, services and listeners. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + fullName(plugin));
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable failure) {
            server().log(Level.SEVERE, "Error occurred while disabling " + fullName(plugin), failure);
        }
        Server.get().clock().cancelTasks(plugin);
        Server.get().services().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /** Registers each {@code @EventHandler} method of the listener in its event's handler list. */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null) {
                continue;
            }
            method.setAccessible(true);
            handlerListOf(method.getParameterTypes()[0]).register(
                    new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    /**
     * Runs the event's handlers in priority order; a handler that throws is logged and the rest
     * still run. A synchronous event may only be fired on the main thread, an asynchronous one off it.
     */
    public void callEvent(Event event) {
        if (event.isAsynchronous() == Server.get().clock().isMainThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered "
                    + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable failure) {
                server().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + fullName(registration.getPlugin()), failure);
            }
        }
    }

    /** The list of the nearest class, from the event's own up, that declares a static getHandlerList. */
    private static HandlerList handlerListOf(Class<?> type) {
        for (Class<?> at = type; at != null && at != Event.class; at = at.getSuperclass()) {
            try {
                Method getter = at.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException next) {
                // try the superclass
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("getHandlerList of " + at.getName() + " failed", failure);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + type.getName()
                + ". Static getHandlerList method required!");
    }

    private static String fullName(Plugin plugin) {
        return plugin.getName() + " v" + plugin.getPluginMeta().getVersion();
    }

    private static PluginLogger server() {
        return PluginLogger.of("Server");
    }
}
