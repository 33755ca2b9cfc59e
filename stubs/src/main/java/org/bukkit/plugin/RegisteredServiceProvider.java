// Stand-in for org.bukkit.plugin.RegisteredServiceProvider (no registry serves Paper).
package org.bukkit.plugin;

/** A provider of a service, registered by a plugin. */
public class RegisteredServiceProvider<T> {

    private final T provider;
    private final Plugin plugin;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.provider = provider;
        this.plugin = plugin;
    }

    public T getProvider() {
        return provider;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
