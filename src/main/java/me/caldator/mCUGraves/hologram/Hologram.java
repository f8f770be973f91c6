/*
 * Floating text lines, repositioned and rewritten through update, shown or hidden per player, then
 * torn down.
 */
package me.caldator.mCUGraves.hologram;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface Hologram {
    void update(Location baseLocation, List<String> lines, double height, double spacing);

    void show(Player player);

    void hide(Player player);

    void destroy();
}
