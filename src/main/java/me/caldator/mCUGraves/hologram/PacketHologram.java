/*
 * Shows a hologram to individual clients by tracking the UUIDs it was spawned for and sending
 * spawn or destroy packets through its own adapter instance. show and hide send packets only when
 * the viewer set changes, so the repeated visibility pass costs little. update destroys the old
 * entities for current viewers, rebuilds the lines and spawns them again.
 */
package me.caldator.mCUGraves.hologram;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.caldator.mCUGraves.hologram.nms.HologramNmsAdapter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PacketHologram implements Hologram {
    private final HologramNmsAdapter adapter;
    /**
     * UUIDs rather than Player objects; players no longer online are skipped when packets go out.
     */
    private final Set<UUID> visibleTo = new HashSet<>();
    private Location baseLocation;
    private List<String> lines = new ArrayList<>();
    private double height;
    private double spacing;

    public PacketHologram(HologramNmsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void update(Location baseLocation, List<String> lines, double height, double spacing) {
        // Destroy must be sent before updateLines, since it uses the adapter's current entity ids:
        // going from 3 lines to 2 and destroying afterwards would remove only the first two ids
        // and leave the third on clients.
        for (UUID uuid : new HashSet<>(visibleTo)) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                adapter.sendDestroy(player);
            }
        }
        this.baseLocation = baseLocation.clone();
        this.lines = new ArrayList<>(lines);
        this.height = height;
        this.spacing = spacing;
        adapter.updateLines(this.lines, this.baseLocation, this.height, this.spacing);
        for (UUID uuid : new HashSet<>(visibleTo)) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                adapter.sendSpawn(player);
            }
        }
    }

    @Override
    public void show(Player player) {
        // add returns false when the player already sees it, so no duplicate spawn is sent.
        if (!visibleTo.add(player.getUniqueId())) {
            return;
        }
        adapter.sendSpawn(player);
    }

    @Override
    public void hide(Player player) {
        // Players who were not viewers get no destroy packet.
        if (!visibleTo.remove(player.getUniqueId())) {
            return;
        }
        adapter.sendDestroy(player);
    }

    @Override
    public void destroy() {
        for (UUID uuid : new HashSet<>(visibleTo)) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                adapter.sendDestroy(player);
            }
        }
        visibleTo.clear();
    }
}
