// Stand-in for org.bukkit.plugin.RegisteredServiceProvider (no registry serves Paper).
package org.bukkit.plugin;

/** A provider of a service, registered by a plugin. */
public class RegisteredServiceProvider<T> {

    private final T provider;
    private final ServicePriority priority;
    private final Plugin plugin;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.provider = provider;
        this.priority = priority;
        this.plugin = plugin;
    }

    public T getProvider() {
        return provider;
    }

    public ServicePriority getPriority() {
        return priority;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
