/*
 * Keeps one hologram per grave block, keyed by world name and block coordinates, creating it on
 * the first upsert and re-rendering its text on later ones. The text comes from config templates
 * filled with the owner's claim count, the cost computed from that count and the grave's creation
 * time, with '&' color codes translated. A repeating task started by startVisibilityTask checks
 * every online player against each hologram every 20 ticks, showing it within the configured
 * radius and hiding it otherwise; join and quit handlers do the same for one player. Chunk loads
 * and refreshAll re-upsert grave holograms, and removeOrphans drops holograms whose key has no
 * grave.
 */
package me.caldator.mCUGraves.hologram;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.caldator.mCUGraves.data.DataManager;
import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.util.CostUtil;
import me.caldator.mCUGraves.util.LocationKey;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class HologramManager {
    private final JavaPlugin plugin;
    private final DataManager dataManager;
    private final HologramFactory hologramFactory;
    /**
     * Each entry owns its hologram, so removing an entry must be followed by destroy, or clients
     * keep seeing its entities.
     */
    private final Map<LocationKey, HologramEntry> holograms = new ConcurrentHashMap<>();
    /**
     * Used for %time%, applied to the grave's creation time in the system default zone.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Null while no task is scheduled; start and stop use this to avoid scheduling twice or
     * cancelling twice.
     */
    private BukkitTask visibilityTask;

    public HologramManager(JavaPlugin plugin, DataManager dataManager, HologramFactory hologramFactory) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.hologramFactory = hologramFactory;
    }

    public void upsertHologram(Grave grave, Location location) {
        // When disabled, nothing is created or re-rendered here, but existing holograms are still
        // removed, shown and hidden.
        if (!plugin.getConfig().getBoolean("hologram.enabled", true)) {
            return;
        }
        // Block coordinates make any point inside one block map to the same key, e.g. x 10.7 gives
        // 10 and z -3.1 gives -4.
        LocationKey key = new LocationKey(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // Created only on the first call for a block; later calls update the same hologram in
        // place.
        HologramEntry entry = holograms.computeIfAbsent(key, k -> new HologramEntry(hologramFactory.create()));
        // Height (default 1.6) and spacing (default 0.25) are read on every call, so changed
        // config applies at the next upsert.
        entry.update(location, renderLines(grave), plugin.getConfig().getDouble("hologram.height", 1.6),
                plugin.getConfig().getDouble("hologram.line-spacing", 0.25));
    }

    public void removeHologram(Location location) {
        LocationKey key = new LocationKey(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // Taking the entry out of the map first keeps the visibility task from showing it again
        // after destroy.
        HologramEntry entry = holograms.remove(key);
        if (entry == null) {
            return;
        }
        entry.destroy();
    }

    /**
     * Both maps are keyed by the block's LocationKey, so a hologram whose key has no grave is an
     * orphan.
     */
    public int removeOrphans(Set<LocationKey> graveKeys) {
        int removed = 0;
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (LocationKey key : new ArrayList<>(holograms.keySet())) {
            if (!graveKeys.contains(key)) {
                holograms.remove(key).destroy();
                removed++;
            }
        }
        return removed;
    }

    public void refreshAll(Map<LocationKey, Grave> graves) {
        for (Map.Entry<LocationKey, Grave> entry : graves.entrySet()) {
            Grave grave = entry.getValue();
            Location location = grave.toLocation();
            // A null world means the world is not loaded; an air block means the grave block is
            // gone. Such graves are skipped and any hologram they already have is left alone.
            if (location.getWorld() == null || location.getBlock().getType().isAir()) {
                continue;
            }
            upsertHologram(grave, location);
        }
    }

    public void startVisibilityTask() {
        if (visibilityTask != null) {
            return;
        }
        // First run after 20 ticks, then every 20 ticks, on the server's main thread.
        visibilityTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tickVisibility, 20L, 20L);
    }

    public void stopVisibilityTask() {
        if (visibilityTask != null) {
            visibilityTask.cancel();
            visibilityTask = null;
        }
    }

    public void handlePlayerJoin(Player player) {
        // Checks right away instead of waiting up to 20 ticks for the next visibility pass.
        updateVisibilityForPlayer(player);
    }

    public void handlePlayerQuit(Player player) {
        for (HologramEntry entry : holograms.values()) {
            // Takes the player out of each hologram's viewer set, so after rejoining a later show
            // sends spawn packets again.
            entry.hide(player);
        }
    }

    public void handleChunkLoad(World world, int chunkX, int chunkZ, Map<LocationKey, Grave> graves) {
        for (Grave grave : graves.values()) {
            Location location = grave.toLocation();
            if (location.getWorld() == null || !location.getWorld().equals(world)) {
                continue;
            }
            // Shifting right by 4 is floor division by 16, giving the chunk coordinate: block x -1
            // falls in chunk -1, block x 31 in chunk 1.
            if (location.getBlockX() >> 4 == chunkX && location.getBlockZ() >> 4 == chunkZ) {
                upsertHologram(grave, location);
            }
        }
    }

    private void tickVisibility() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateVisibilityForPlayer(player);
        }
    }

    private void updateVisibilityForPlayer(Player player) {
        double radius = plugin.getConfig().getDouble("hologram.visibility-radius", 32.0);
        // Comparing squared distances avoids a square root; the default radius 32 gives 1024.
        double radiusSq = radius * radius;
        Location playerLocation = player.getLocation();
        for (HologramEntry entry : holograms.values()) {
            // An entry with no stored location has never been updated, so it has no position to
            // test.
            if (!entry.isValid()) {
                continue;
            }
            Location location = entry.getLocation();
            if (location == null || location.getWorld() == null) {
                continue;
            }
            // The world check must come first, because Bukkit's distanceSquared rejects locations
            // in different worlds.
            if (!location.getWorld().equals(playerLocation.getWorld())) {
                entry.hide(player);
                continue;
            }
            // The bound is inclusive: with radius 32, a player exactly 32 blocks away (1024) still
            // sees the hologram.
            if (location.distanceSquared(playerLocation) <= radiusSq) {
                entry.show(player);
            } else {
                entry.hide(player);
            }
        }
    }

    private List<String> renderLines(Grave grave) {
        int claims = dataManager.getClaims(grave.getOwner());
        double cost = CostUtil.calculate(plugin.getConfig(), claims);
        String formattedTime = timeFormatter.format(Instant.ofEpochMilli(grave.getTimeCreatedMillis()).atZone(ZoneId.systemDefault()));
        List<String> lines = plugin.getConfig().getStringList("hologram.lines");
        // A missing or empty lines list falls back to three default lines: name, claim count and
        // cost.
        if (lines.isEmpty()) {
            lines = new ArrayList<>();
            lines.add("&b%player%");
            lines.add("&aClaims: &e%claim_count%");
            lines.add("&cClaim cost: &e%cost%");
        }
        List<String> rendered = new ArrayList<>();
        for (String line : lines) {
            // %death_count% receives the same claim count as %claim_count%.
            String replaced = line
                    .replace("%player%", grave.getOwnerName())
                    .replace("%death_cause%", grave.getDeathCause())
                    .replace("%time%", formattedTime)
                    .replace("%cost%", CostUtil.format(cost))
                    .replace("%claim_count%", String.valueOf(claims))
                    .replace("%death_count%", String.valueOf(claims));
            // Color codes are translated after substitution, so '&' codes inside the owner name or
            // death cause are translated too.
            rendered.add(ChatColor.translateAlternateColorCodes('&', replaced));
        }
        return rendered;
    }

    /**
     * Pairs a hologram with the last base location it was given, which the visibility check reads.
     */
    private static final class HologramEntry {
        private final Hologram hologram;
        private Location location;

        private HologramEntry(Hologram hologram) {
            this.hologram = hologram;
        }

        private void update(Location location, List<String> lines, double height, double spacing) {
            // Cloning keeps a caller that later mutates its Location from moving the stored
            // position.
            this.location = location.clone();
            hologram.update(this.location, lines, height, spacing);
        }

        private void show(Player player) {
            hologram.show(player);
        }

        private void hide(Player player) {
            hologram.hide(player);
        }

        private void destroy() {
            hologram.destroy();
        }

        private boolean isValid() {
            return location != null;
        }

        private Location getLocation() {
            return location;
        }
    }
}
