/*
 * Keeps the server's active graves in memory, keyed by block location, loading them from the data
 * manager at construction and writing them back through one delayed save that absorbs bursts of
 * changes. Placing a grave picks a nearby free block, records the grave, sets the configured block
 * (with the owner's skin if it is a head) and has the hologram manager show it. Expiry, bulk
 * clearing and single removal each clear the block, hologram and map entry. Per-owner repeating
 * tasks show the soonest expiry on the owner's action bar until that owner has no graves. All
 * state sits in unsynchronized hash maps, which the scheduled tasks also read, on the server
 * thread.
 */
package me.caldator.mCUGraves.grave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.caldator.mCUGraves.api.GraveExpireEvent;
import me.caldator.mCUGraves.compass.GraveCompassManager;
import me.caldator.mCUGraves.config.ConfigManager;
import me.caldator.mCUGraves.data.DataManager;
import me.caldator.mCUGraves.hologram.HologramManager;
import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.util.CostUtil;
import me.caldator.mCUGraves.util.LocationKey;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Skull;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class GraveManager {

    private final JavaPlugin plugin;
    private final DataManager dataManager;
    private final HologramManager hologramManager;
    private final ConfigManager configManager;
    private GraveCompassManager compassManager;

    /**
     * Keys come from fromLocation (world name plus block coordinates), so a grave put at an
     * occupied block replaces the one there; each grave's own location key must match its map key.
     */
    private final Map<LocationKey, Grave> activeGraves = new HashMap<>();
    /**
     * True while a delayed save is pending; scheduleSave clears it only after the write has run.
     */
    private boolean saveScheduled;

    // Cached per-owner index
    private final Map<UUID, Integer> graveCounts = new HashMap<>(); // total active graves per owner

    // Per-player expiry action bar tasks
    private final Map<UUID, BukkitRunnable> expiryTasks = new HashMap<>();

    /**
     * Takes whatever dataManager.getAllGraves() holds at this moment and builds the per-owner
     * counts from it; graves the data manager gains later are not seen here.
     */
    public GraveManager(JavaPlugin plugin,
                        DataManager dataManager,
                        HologramManager hologramManager,
                        ConfigManager configManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.hologramManager = hologramManager;
        this.configManager = configManager;

        activeGraves.putAll(dataManager.getAllGraves());
        rebuildOwnerIndexes();
    }

    /**
     * Clears first so repeated calls never double-count; for example, three graves owned by A and
     * one by B give {A=3, B=1}.
     */
    private void rebuildOwnerIndexes() {
        graveCounts.clear();
        for (Grave grave : activeGraves.values()) {
            UUID owner = grave.getOwner();
            graveCounts.put(owner, graveCounts.getOrDefault(owner, 0) + 1);
        }
    }

    /**
     * The view is backed by the live map, so it reflects later changes, and iterating it while
     * graves are removed risks a ConcurrentModificationException.
     */
    public Map<LocationKey, Grave> getActiveGraves() {
        return Collections.unmodifiableMap(activeGraves);
    }

    /**
     * Linear scan returning a new mutable list, empty when the owner has none; order follows
     * hash-map iteration, not creation time.
     */
    public List<Grave> getGraves(UUID owner) {
        List<Grave> graves = new ArrayList<>();
        for (Grave grave : activeGraves.values()) {
            if (grave.getOwner().equals(owner)) {
                graves.add(grave);
            }
        }
        return graves;
    }

    /**
     * Registers the grave under its current location key, so placeGrave sets the final key before
     * calling this.
     */
    public void addGrave(Grave grave) {
        activeGraves.put(grave.getLocationKey(), grave);
        incrementGraveCount(grave.getOwner());
        scheduleSave();
    }

    /**
     * The data manager is told to drop the key even when no grave was registered under it, and a
     * save is still scheduled.
     */
    public void removeGrave(LocationKey key) {
        Grave removed = activeGraves.remove(key);
        if (removed != null) {
            decrementGraveCount(removed.getOwner());
        }
        dataManager.removeGrave(key);
        scheduleSave();
    }

    /**
     * The first call schedules a write 300 ticks later (15 seconds at 20 ticks per second); calls
     * in that window return at once. Ten removals in those 15 seconds thus give one save of the
     * map as it stands when the task runs.
     */
    private void scheduleSave() {
        if (saveScheduled) {
            return;
        }
        saveScheduled = true;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            dataManager.saveGraves(activeGraves);
            saveScheduled = false;
        }, 300L);
    }

    /**
     * Needs both a matching block type (the configured material or either head form) and a
     * registered key: a player head at no grave gives false, and so does a registered location
     * whose block is now another type.
     */
    public boolean isGrave(Block block) {
        if (block == null) {
            return false;
        }
        Material graveBlock = configManager.getGraveBlock();
        if (block.getType() != graveBlock &&
                block.getType() != Material.PLAYER_HEAD &&
                block.getType() != Material.PLAYER_WALL_HEAD) {
            return false;
        }
        LocationKey key = fromLocation(block.getLocation());
        return activeGraves.containsKey(key);
    }

    /**
     * No type check, unlike isGrave; returns null when no grave is registered at the block.
     */
    public Grave getGrave(Block block) {
        return activeGraves.get(fromLocation(block.getLocation()));
    }

    /**
     * Fractional positions inside one block give the same key; a location whose world is null
     * throws here.
     */
    public LocationKey fromLocation(Location location) {
        return new LocationKey(location.getWorld().getName(),
                location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Returns false only when the world is null; otherwise the grave is registered and a save
     * scheduled before the block is set, under the adjusted key rather than the original one.
     */
    public boolean placeGrave(Grave grave) {
        Location location = grave.toLocation();
        World world = location.getWorld();
        if (world == null) {
            return false;
        }
        // Resolve a safe final block location
        location = findSafePlacement(location);
        LocationKey finalKey = fromLocation(location);
        grave.setLocationKey(finalKey);
        addGrave(grave);

        Block block = location.getBlock();
        Material graveBlock = configManager.getGraveBlock();
        block.setType(graveBlock);
        // The skull skin is applied only when the configured block is a head type; other materials
        // are placed as they are.
        if (graveBlock == Material.PLAYER_HEAD || graveBlock == Material.PLAYER_WALL_HEAD) {
            if (block.getState() instanceof Skull skull) {
                skull.setOwningPlayer(Bukkit.getOfflinePlayer(grave.getOwner()));
                skull.update();
            }
        }
        spawnHologram(grave, location);
        return true;
    }

    /**
     * Snaps to block coordinates and clamps Y to the top build height. Inside water it climbs to
     * the first non-water block; in air or cave air it stays; in a solid block it climbs to the
     * first air, and if it reaches the top without air it descends until air or the minimum
     * height. For example, dying at y=64 in stone with stone at 65 and air at 66 returns y=66.
     */
    private Location findSafePlacement(Location location) {
        Location current = location.clone();
        current.setX(current.getBlockX());
        current.setY(current.getBlockY());
        current.setZ(current.getBlockZ());

        World world = current.getWorld();
        int maxY = world.getMaxHeight() - 1;
        int minY = world.getMinHeight();

        if (current.getBlockY() > maxY) {
            current.setY(maxY);
        }

        Block block = current.getBlock();
        // This branch returns the first non-water block above, whatever its type, or the top if
        // water reaches it.
        if (block.getType() == Material.WATER) {
            while (block.getType() == Material.WATER && current.getBlockY() < maxY) {
                current.add(0, 1, 0);
                block = current.getBlock();
            }
            return current;
        }
        if (block.getType() == Material.AIR || block.getType() == Material.CAVE_AIR) {
            return current;
        }
        while ((block.getType() != Material.AIR && block.getType() != Material.CAVE_AIR)
                && current.getBlockY() < maxY) {
            current.add(0, 1, 0);
            block = current.getBlock();
        }
        if (block.getType() == Material.AIR || block.getType() == Material.CAVE_AIR) {
            return current;
        }
        // Reached only when the upward climb hit maxY without finding air; it walks back down, and
        // if no air exists the minimum height is returned.
        while ((block.getType() != Material.AIR && block.getType() != Material.CAVE_AIR)
                && current.getBlockY() > minY) {
            current.subtract(0, 1, 0);
            block = current.getBlock();
        }
        return current;
    }

    // ---------- Hologram management ----------

    public void restoreHologramsForLoadedChunks() {
        // The hologram manager gets the live map, not a copy.
        hologramManager.refreshAll(activeGraves);
    }

    public void ensureHologramsInChunk(Chunk chunk) {
        // Passes chunk coordinates; the hologram manager decides which of the active graves fall
        // inside that chunk.
        hologramManager.handleChunkLoad(chunk.getWorld(), chunk.getX(), chunk.getZ(), activeGraves);
    }

    public void ensureHologram(Grave grave, Location location) {
        hologramManager.upsertHologram(grave, location);
    }

    public void refreshHolograms() {
        hologramManager.refreshAll(activeGraves);
    }

    public void spawnHologram(Grave grave, Location location) {
        // Makes the same upsert call as ensureHologram; placeGrave goes through this one.
        hologramManager.upsertHologram(grave, location);
    }

    public void removeHologram(Location location) {
        hologramManager.removeHologram(location);
    }

    /**
     * Holograms left where no active grave stands, as after removeGrave, are destroyed for their
     * viewers; returns how many went.
     */
    public int cleanupOrphanHolograms() {
        return hologramManager.removeOrphans(activeGraves.keySet());
    }

    // Allow compass manager to be late-bound
    public void setCompassManager(GraveCompassManager compassManager) {
        // Until this is set the field is null, and expireGraves skips compass invalidation.
        this.compassManager = compassManager;
    }

    public void expireGraves() {
        // Expiry is off unless enabled in the config, and the lifetime defaults to 3600 seconds.
        if (!plugin.getConfig().getBoolean("grave-expiry.enabled", false)) {
            return;
        }
        long expirySeconds = plugin.getConfig().getLong("grave-expiry.time-seconds", 3600);
        long expiryMillis = expirySeconds * 1000L;
        long now = System.currentTimeMillis();

        // Snapshot to avoid ConcurrentModification
        for (Grave grave : new ArrayList<>(activeGraves.values())) {
            // Age is compared with >=, so a grave created exactly 3,600,000 ms ago expires under
            // the default lifetime; the event fires before any block, hologram or map change.
            if (now - grave.getTimeCreatedMillis() >= expiryMillis) {
                // Fire API event
                Bukkit.getPluginManager().callEvent(new GraveExpireEvent(grave));

                Location location = grave.toLocation();
                Block block = location.getBlock();
                Material graveBlock = configManager.getGraveBlock();
                // The block is cleared only if it still is a grave material, so a block that has
                // since replaced it stays.
                if (block.getType() == graveBlock ||
                        block.getType() == Material.PLAYER_HEAD ||
                        block.getType() == Material.PLAYER_WALL_HEAD) {
                    block.setType(Material.AIR);
                }
                removeHologram(location);
                // Removal comes before ensureExpiryTask so the count no longer includes this grave
                // and the owner's task is cancelled when it was the last.
                removeGrave(grave.getLocationKey());
                // Ensure action bar stops if last grave was removed
                ensureExpiryTask(grave.getOwner());
                // Remove compass references when grave expires
                if (compassManager != null) {
                    // Compass entries are invalidated only for owners who are online right now.
                    Player owner = Bukkit.getPlayer(grave.getOwner());
                    if (owner != null) {
                        compassManager.invalidateForPlayer(owner, grave.getId(), GraveCompassManager.InvalidReason.EXPIRED);
                    }
                }
                Player player = Bukkit.getPlayer(grave.getOwner());
                if (player != null && player.isOnline()) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfig().getString("messages.grave-expired",
                                    "&cYour grave expired.")));
                }
            }
        }
    }

    /**
     * Counts every registered grave whether or not its block was still present, then saves the now
     * empty map straight away instead of through scheduleSave.
     */
    public int clearAllGraves() {
        int removed = 0;
        for (Grave grave : new ArrayList<>(activeGraves.values())) {
            Location location = grave.toLocation();
            Block block = location.getBlock();
            Material graveBlock = configManager.getGraveBlock();
            if (block.getType() == graveBlock ||
                    block.getType() == Material.PLAYER_HEAD ||
                    block.getType() == Material.PLAYER_WALL_HEAD) {
                block.setType(Material.AIR);
            }
            removeHologram(location);
            removed++;
        }
        activeGraves.clear();
        graveCounts.clear();
        // Stop all expiry tasks
        for (UUID owner : new ArrayList<>(expiryTasks.keySet())) {
            cancelExpiryTask(owner);
        }
        dataManager.saveGraves(activeGraves);
        return removed;
    }

    public void tickExpiryActionBar() {
        if (!plugin.getConfig().getBoolean("grave-expiry.enabled", false)) {
            return;
        }
        if (activeGraves.isEmpty()) {
            return;
        }
    }

    /**
     * Strict less-than keeps the first of graves with equal times; an empty list gives null.
     */
    public Grave findOldestGrave(List<Grave> graves) {
        Grave oldest = null;
        long oldestTime = Long.MAX_VALUE;
        for (Grave grave : graves) {
            long time = grave.getTimeCreatedMillis();
            if (time < oldestTime) {
                oldestTime = time;
                oldest = grave;
            }
        }
        return oldest;
    }

    /**
     * A null grave does nothing; removeBlock false leaves the world block untouched but still
     * drops the hologram and registration.
     */
    public void removeGraveInstance(Grave grave, boolean removeBlock) {
        if (grave == null) {
            return;
        }
        Location location = grave.toLocation();
        if (removeBlock) {
            Block block = location.getBlock();
            Material graveBlock = configManager.getGraveBlock();
            if (block.getType() == graveBlock ||
                    block.getType() == Material.PLAYER_HEAD ||
                    block.getType() == Material.PLAYER_WALL_HEAD) {
                block.setType(Material.AIR);
            }
        }
        removeHologram(location);
        removeGrave(grave.getLocationKey());
        decrementGraveCount(grave.getOwner());
        ensureExpiryTask(grave.getOwner());
    }

    // ---------- Index helpers ----------

    private void incrementGraveCount(UUID owner) {
        graveCounts.put(owner, graveCounts.getOrDefault(owner, 0) + 1);
    }

    /**
     * The entry is removed rather than kept at zero, and a missing owner is tolerated.
     */
    private void decrementGraveCount(UUID owner) {
        Integer current = graveCounts.get(owner);
        if (current == null || current <= 1) {
            graveCounts.remove(owner);
        } else {
            graveCounts.put(owner, current - 1);
        }
    }

    // ---------- Per-player expiry action bar tasks ----------

    public void ensureExpiryTask(UUID owner) {
        // Cancels when expiry is off or the owner has no graves; the containsKey check keeps at
        // most one task per owner. A new task first runs after 20 ticks and then every 20 ticks.
        if (!plugin.getConfig().getBoolean("grave-expiry.enabled", false)) {
            cancelExpiryTask(owner);
            return;
        }
        // Counted by scanning activeGraves, not from graveCounts.
        int remaining = countActiveGraves(owner);
        if (remaining == 0) {
            cancelExpiryTask(owner);
            return;
        }
        if (expiryTasks.containsKey(owner)) {
            return;
        }

        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                // If no graves for this owner, stop and clear action bar.
                if (countActiveGraves(owner) == 0) {
                    clearActionBar(owner);
                    cancelExpiryTask(owner);
                    return;
                }
                long leftMillis = getMinExpiryMillis(owner);
                // A non-positive value means the soonest grave is due but not yet removed by
                // expireGraves; the task stops and returns only when ensureExpiryTask is called
                // again.
                if (leftMillis <= 0L) {
                    clearActionBar(owner);
                    cancelExpiryTask(owner);
                    return;
                }
                Player player = Bukkit.getPlayer(owner);
                // For an offline owner the task keeps running without output, so the bar resumes
                // when they return.
                if (player == null || !player.isOnline()) {
                    return;
                }

                // For example, leftMillis of 3,725,400 gives 3725 seconds, shown as 1:02:05.
                long secondsLeft = Math.max(0L, leftMillis / 1000L);
                // The cost is recomputed from the owner's claims each tick; the default template
                // has no %cost% placeholder, so only a configured template shows it.
                double cost = CostUtil.calculate(plugin.getConfig(), dataManager.getClaims(owner));
                String template = plugin.getConfig().getString(
                        "messages.grave-time-left",
                        "&eGrave expires in &c%time_left%&e.");
                // Color codes are translated before the placeholders go in, so an ampersand inside
                // a replaced value stays literal.
                String msg = ChatColor.translateAlternateColorCodes('&', template)
                        .replace("%time_left%", formatDuration(secondsLeft))
                        .replace("%cost%", CostUtil.format(cost));
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        TextComponent.fromLegacyText(msg));
            }
        };
        // A BukkitRunnable can be scheduled only once, so each owner needs a fresh runnable,
        // stored so it can be cancelled later.
        runnable.runTaskTimer(plugin, 20L, 20L);
        expiryTasks.put(owner, runnable);
    }

    private void cancelExpiryTask(UUID owner) {
        // The entry is removed before cancelling, so a task that cancels itself from run() leaves
        // no stale entry behind.
        BukkitRunnable task = expiryTasks.remove(owner);
        if (task != null) {
            task.cancel();
        }
    }

    private void clearActionBar(UUID owner) {
        Player player = Bukkit.getPlayer(owner);
        if (player != null && player.isOnline()) {
            // Sending empty text replaces whatever the action bar showed.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(""));
        }
    }

    private int countActiveGraves(UUID owner) {
        int count = 0;
        for (Grave grave : activeGraves.values()) {
            if (grave.getOwner().equals(owner)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Smallest time left over the owner's graves, which can be negative once a grave is overdue;
     * zero when expiry is off or the owner has none. With 3600 seconds and graves aged 1000 and
     * 3000 seconds, the result is 600,000 ms.
     */
    private long getMinExpiryMillis(UUID owner) {
        if (!plugin.getConfig().getBoolean("grave-expiry.enabled", false)) {
            return 0L;
        }
        long expirySeconds = plugin.getConfig().getLong("grave-expiry.time-seconds", 3600);
        long expiryMillis = expirySeconds * 1000L;
        long now = System.currentTimeMillis();
        long minLeft = Long.MAX_VALUE;
        for (Grave grave : activeGraves.values()) {
            if (!grave.getOwner().equals(owner)) {
                continue;
            }
            long left = expiryMillis - (now - grave.getTimeCreatedMillis());
            if (left < minLeft) {
                minLeft = left;
            }
        }
        return minLeft == Long.MAX_VALUE ? 0L : minLeft;
    }

    /**
     * Hours appear only when non-zero: 125 seconds gives 02:05, 3725 seconds gives 1:02:05.
     */
    private String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    // ---------- API helper methods ----------

    public Optional<Grave> getGraveById(UUID id) {
        // Linear scan over all graves; the first grave whose id matches is returned.
        if (id == null) return Optional.empty();
        for (Grave g : activeGraves.values()) {
            if (id.equals(g.getId())) {
                return Optional.of(g);
            }
        }
        return Optional.empty();
    }

    public Optional<Grave> getNewestGrave(UUID owner) {
        return getGraves(owner).stream()
                .max(Comparator.comparingLong(Grave::getTimeCreatedMillis));
    }

    /**
     * Graves in other worlds are skipped; squared distance orders the same as true distance
     * without a square root, and on ties the first one found is kept.
     */
    public Optional<Grave> getNearestGrave(UUID owner, Location location) {
        if (location == null) return Optional.empty();
        double best = Double.MAX_VALUE;
        Grave nearest = null;
        for (Grave g : getGraves(owner)) {
            Location gl = g.toLocation();
            if (gl.getWorld() == null || !gl.getWorld().equals(location.getWorld())) continue;
            double dist = gl.distanceSquared(location);
            if (dist < best) {
                best = dist;
                nearest = g;
            }
        }
        return Optional.ofNullable(nearest);
    }

    /**
     * An absolute epoch time, not a duration: created at T with 3600 seconds it gives T +
     * 3,600,000. Zero means null or expiry off, not a moment in time.
     */
    public long getGraveExpiryMillis(Grave grave) {
        if (grave == null) return 0L;
        if (!plugin.getConfig().getBoolean("grave-expiry.enabled", false)) {
            return 0L;
        }
        long expirySeconds = plugin.getConfig().getLong("grave-expiry.time-seconds", 3600L);
        return grave.getTimeCreatedMillis() + (expirySeconds * 1000L);
    }

    public long getGraveExpiryMillis(UUID graveId) {
        // An unknown or null id also yields zero.
        return getGraveById(graveId)
                .map(this::getGraveExpiryMillis)
                .orElse(0L);
    }

    // Additional convenience for listeners & other modules
    public boolean isGraveBlock(Location loc) {
        // Checks registration only, with no block-type check, unlike isGrave.
        if (loc == null || loc.getWorld() == null) return false;
        LocationKey key = fromLocation(loc);
        return activeGraves.containsKey(key);
    }

    /**
     * True for a grave of any owner within the radius, inclusive, by straight-line distance,
     * stopping at the first match; a radius of zero or less falls back to the exact block test.
     */
    public boolean isNearGrave(Location loc, double radius) {
        if (loc == null || loc.getWorld() == null) return false;
        if (radius <= 0.0) return isGraveBlock(loc);
        for (Grave grave : activeGraves.values()) {
            Location gl = grave.toLocation();
            if (gl.getWorld() == null || !gl.getWorld().equals(loc.getWorld())) continue;
            if (gl.distance(loc) <= radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same result as getGraves, but a null argument gives an empty list, and calling equals on the
     * argument tolerates a grave whose owner is null.
     */
    public List<Grave> getActiveGravesForPlayer(UUID playerUUID) {
        List<Grave> result = new ArrayList<>();
        if (playerUUID == null) return result;
        for (Grave grave : activeGraves.values()) {
            if (playerUUID.equals(grave.getOwner())) {
                result.add(grave);
            }
        }
        return result;
    }
}
