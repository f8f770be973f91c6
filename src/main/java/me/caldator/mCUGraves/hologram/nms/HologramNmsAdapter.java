/*
 * Version-specific packet layer: a prototype creates per-hologram instances that lay out lines and
 * spawn or remove them per player.
 */
package me.caldator.mCUGraves.hologram.nms;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface HologramNmsAdapter {
    HologramNmsAdapter createInstance(int baseEntityId);

    void updateLines(List<String> lines, Location baseLocation, double height, double spacing);

    void sendSpawn(Player player);

    void sendDestroy(Player player);
}
