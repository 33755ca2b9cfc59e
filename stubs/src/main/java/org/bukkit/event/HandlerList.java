// Stand-in for org.bukkit.event.HandlerList (no registry serves Paper).
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The listeners of one event class, in priority order (registration order within a priority). */
public class HandlerList {

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        // A listener that is already in the list is added a second time, whereas Bukkit throws
        // IllegalStateException for a duplicate registration.
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
        baked = listeners.toArray(new RegisteredListener[0]);
    }

    public synchronized void unregister(Plugin plugin) {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
        baked = listeners.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(list -> list.unregister(plugin));
    }

    /** Empties every list (a fresh server). */
    public static void unregisterAll() {
        for (HandlerList list : ALL) {
            synchronized (list) {
                list.listeners.clear();
                list.baked = new RegisteredListener[0];
            }
        }
    }
}
