// Stand-in for the ShadowEconomy plugin (not served by any registry); the host loads it only with --economy.
package net.lorletix.economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import net.lorletix.economy.api.ShadowEconomyAPI;

/** Registers the in-memory ShadowEconomyAPI in the services manager. */
public final class ShadowEconomy extends JavaPlugin {

    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(ShadowEconomyAPI.class, new ShadowEconomyAPI(), this, ServicePriority.Normal);
    }
}
