// Stand-in for org.bukkit.OfflinePlayer (no registry serves Paper).
package org.bukkit;

import java.util.UUID;

import stub.Server;

/** A player who may or may not be online. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    /** True once a player of this name has joined this server. */
    default boolean hasPlayedBefore() {
        return Server.get().knownName(getName()) != null;
    }
}
