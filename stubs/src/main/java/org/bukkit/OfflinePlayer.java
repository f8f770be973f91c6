// Stand-in for the Bukkit API's OfflinePlayer (Paper 1.21), written from the plugin's calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null when the server has never seen this player. */
    String getName();
}
