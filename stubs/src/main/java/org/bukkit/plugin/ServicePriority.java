// Stand-in for org.bukkit.plugin.ServicePriority (no registry serves Paper).
package org.bukkit.plugin;

/** Which provider of a service wins: the highest. */
public enum ServicePriority {
    Normal
}
