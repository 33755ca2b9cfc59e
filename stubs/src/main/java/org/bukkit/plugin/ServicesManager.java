// Stand-in for org.bukkit.plugin.ServicesManager (no registry serves Paper).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Service providers keyed by the service's Class object; the first registered wins (all have one priority). */
public final class ServicesManager {

    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.computeIfAbsent(service, key -> new ArrayList<>())
                .add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    /** The winning registration, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }

    /** The winning provider, or null. */
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    public synchronized void unregisterAll(Plugin plugin) {
        providers.values().forEach(list -> list.removeIf(entry -> entry.getPlugin() == plugin));
    }
}
