// Stand-in for the Bukkit API's CompassMeta (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Location;

public class CompassMeta extends ItemMeta {
    private Location lodestone;
    private boolean lodestoneTracked;

    public Location getLodestone() {
        return lodestone == null ? null : lodestone.clone();
    }

    public void setLodestone(Location location) {
        lodestone = location == null ? null : location.clone();
    }

    /**
     * The flag has no getter here, unlike Bukkit's isLodestoneTracked; it only shows in equals and
     * hashCode.
     */
    public void setLodestoneTracked(boolean tracked) {
        lodestoneTracked = tracked;
    }

    @Override
    public CompassMeta clone() {
        CompassMeta copy = (CompassMeta) super.clone();
        copy.lodestone = getLodestone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(((CompassMeta) o).lodestone, lodestone)
                && ((CompassMeta) o).lodestoneTracked == lodestoneTracked;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), lodestone, lodestoneTracked);
    }
}
