// Stand-in for org.bukkit.OfflinePlayer (no registry serves Paper).
package org.bukkit;

import java.util.UUID;

/** A player who may or may not be online. */
public interface OfflinePlayer {

    UUID getUniqueId();
}
