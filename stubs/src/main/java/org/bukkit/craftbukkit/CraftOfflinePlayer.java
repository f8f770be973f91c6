// Stand-in for CraftBukkit's CraftOfflinePlayer (Paper 1.21): a player known only by his UUID.
package org.bukkit.craftbukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public class CraftOfflinePlayer implements OfflinePlayer {
    /** Names of the players seen in this run, as a server's user cache keeps them. */
    private static final Map<UUID, String> KNOWN_NAMES = new ConcurrentHashMap<>();

    private final UUID uuid;

    public CraftOfflinePlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public static void remember(UUID uuid, String name) {
        KNOWN_NAMES.put(uuid, name);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return KNOWN_NAMES.get(uuid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftOfflinePlayer other && uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
