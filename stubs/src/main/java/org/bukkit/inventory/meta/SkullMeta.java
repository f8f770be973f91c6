// Stand-in for the Bukkit API's SkullMeta (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory.meta;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player;
        return true;
    }

    // Heads are alike when they show the same player, whichever OfflinePlayer object names him.
    private UUID ownerId() {
        return owner == null ? null : owner.getUniqueId();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(((SkullMeta) o).ownerId(), ownerId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), ownerId());
    }
}
