/*
 * Turns a player's death into a grave holding their items, or leaves the death untouched when no
 * grave should be made. The handler checks the per-player toggle and disabled worlds first. It
 * then snapshots inventory, armor and offhand with ItemsAdder and Nexo custom items filtered out,
 * and enforces the per-player grave limit. Next it resolves a location, searching outward for a
 * buildable spot when protection hooks deny the death spot. Only after every check passes does it
 * set keepInventory, remove exactly the snapshotted items from the player and hand a new Grave to
 * the grave manager. Any early return leaves the event unchanged, so the death keeps its normal
 * drops.
 */
package me.caldator.mCUGraves.listener;

import dev.lone.itemsadder.api.CustomStack;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.caldator.mCUGraves.config.ConfigManager;
import me.caldator.mCUGraves.data.DataManager;
import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.protection.HookManager;
import me.caldator.mCUGraves.util.LocationKey;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class DeathListener implements Listener {
    private final JavaPlugin plugin;
    private final GraveManager graveManager;
    private final ConfigManager configManager;
    private final HookManager hookManager;
    private final DataManager dataManager;

    public DeathListener(JavaPlugin plugin, GraveManager graveManager, ConfigManager configManager, HookManager hookManager, DataManager dataManager) {
        this.plugin = plugin;
        this.graveManager = graveManager;
        this.configManager = configManager;
        this.hookManager = hookManager;
        this.dataManager = dataManager;
    }

    /**
     * LOWEST priority runs this before handlers at later priorities, so they see keepInventory
     * already set and the drop list emptied.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // When the toggle feature is on, a stored per-player setting overrides the configured
        // default; without a DataManager or a stored setting the default applies. When the feature
        // is off, every player gets graves.
        if (plugin.getConfig().getBoolean("grave-toggle.enabled", true)) {
            boolean defaultEnabled = plugin.getConfig().getBoolean("grave-toggle.default-enabled", true);
            boolean enabled = defaultEnabled;
            if (dataManager != null) {
                UUID uuid = player.getUniqueId();
                if (dataManager.hasGravesSetting(uuid)) {
                    enabled = dataManager.isGravesEnabled(uuid);
                }
            }
            if (!enabled) {
                return;
            }
        }
        // Returning here before touching the inventory leaves the death with its ordinary drops.
        if (configManager.isWorldDisabled(player.getWorld().getName())) {
            player.sendMessage(color("messages.grave-disabled-world"));
            return;
        }

        // Both filters default to true; filtered items are left as null in the snapshots and so
        // remain in the player's inventory.
        boolean filterIA = plugin.getConfig().getBoolean("itemsadder.ignore-custom-items", true);
        boolean filterNexo = plugin.getConfig().getBoolean("nexo.ignore-custom-items", true);
        
        // The snapshots keep the source arrays' lengths and slot order, so index i here matches
        // inventory slot i in the removal loops below.
        ItemStack[] contents = cloneItemsFiltered(player.getInventory().getContents(), filterIA, filterNexo);
        ItemStack[] armor = cloneItemsFiltered(player.getInventory().getArmorContents(), filterIA, filterNexo);
        
        ItemStack rawOffhand = player.getInventory().getItemInOffHand();
        // A filtered offhand item becomes null, exactly like an empty offhand, so it is neither
        // stored nor removed.
        ItemStack offhand = (filterIA && isItemsAdderItem(rawOffhand)) || (filterNexo && isNexoItem(rawOffhand)) ? null : cloneItem(rawOffhand);
        
        // If nothing remains after filtering, no grave is made and any custom items drop as usual.
        if (isInventoryEmpty(contents, armor, offhand)) {
            return;
        }

        // Integer.MIN_VALUE marks the newer key as absent, which triggers the fallback to
        // max-active-graves (default 0); zero or a negative value disables the limit. Example:
        // max-graves 3 with 3 active graves enters the limit branch.
        int graveLimit = plugin.getConfig().getInt("graves.max-graves", Integer.MIN_VALUE);
        if (graveLimit == Integer.MIN_VALUE) {
            graveLimit = plugin.getConfig().getInt("max-active-graves", 0);
        }
        if (graveLimit > 0) {
            int active = graveManager.getActiveGravesForPlayer(player.getUniqueId()).size();
            if (active >= graveLimit) {
                // Only PREVENT_NEW, in any letter case, blocks the new grave; every other value,
                // including unknown ones, deletes the oldest grave.
                String behavior = plugin.getConfig().getString("grave-limit-behavior", "DELETE_OLDEST");
                if (behavior == null) {
                    behavior = "DELETE_OLDEST";
                }
                behavior = behavior.toUpperCase(Locale.ROOT);
                if ("PREVENT_NEW".equals(behavior)) {
                    // The message is sent only when it is configured and not empty, but the death
                    // is left normal either way.
                    String msg = plugin.getConfig().getString("messages.grave-limit-reached", "");
                    if (msg != null && !msg.isEmpty()) {
                        player.sendMessage(color("messages.grave-limit-reached"));
                    }
                    return;
                }
                // One grave is removed per death; if no oldest grave is found, no new grave is
                // made.
                List<Grave> graves = graveManager.getGraves(player.getUniqueId());
                Grave oldest = graveManager.findOldestGrave(graves);
                if (oldest == null) {
                    return;
                }
                graveManager.removeGraveInstance(oldest, true);
            }
        }

        Location deathLocation = player.getLocation();
        // A null result means the search found no permitted spot, so the death proceeds with
        // normal drops.
        Location location = resolveSpawnLocation(player, deathLocation);
        if (location == null) {
            return;
        }

        // Keeping the inventory and clearing drops stops items both dropping and vanishing; the
        // items that go into the grave are then removed by hand below.
        event.setKeepInventory(true);
        event.getDrops().clear();
        
        // Filtered custom items stay in the inventory; only the items moved into the grave are removed
        if (filterIA || filterNexo) {
            // A slot is cleared only where the snapshot holds an item, so filtered custom items
            // stay in place for the player.
            ItemStack[] inv = player.getInventory().getContents();
            for (int i = 0; i < inv.length; i++) {
                if (contents[i] != null) {
                    inv[i] = null;
                }
            }
            player.getInventory().setContents(inv);
            
            ItemStack[] armorSlots = player.getInventory().getArmorContents();
            for (int i = 0; i < armorSlots.length; i++) {
                if (armor[i] != null) {
                    armorSlots[i] = null;
                }
            }
            player.getInventory().setArmorContents(armorSlots);
            
            if (offhand != null) {
                player.getInventory().setItemInOffHand(null);
            }
        } else {
            // Without filters the whole inventory, armor and offhand go to the grave, so
            // everything is emptied.
            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
            player.getInventory().setItemInOffHand(null);
        }

        // The key uses the block coordinates of the resolved location, which can differ from where
        // the player died.
        LocationKey key = new LocationKey(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        String deathCause = event.getDeathMessage() != null ? event.getDeathMessage() : "Unknown";
        // Each grave gets a fresh random id and a millisecond creation time; the grave holds the
        // snapshot arrays built above.
        Grave grave = new Grave(
            UUID.randomUUID(),
            player.getUniqueId(),
            player.getName(),
            key,
            deathCause,
            System.currentTimeMillis(),
            contents,
            armor,
            offhand
        );
        graveManager.placeGrave(grave);
        // This runs after placeGrave and is keyed by the owner's UUID.
        graveManager.ensureExpiryTask(player.getUniqueId());
    }

    /**
     * The death spot is kept when protection is off, no hook is enabled, the player may build
     * there, or spawning inside claims is allowed; otherwise the nearest permitted spot is
     * searched for, and null means none exists.
     */
    private Location resolveSpawnLocation(Player player, Location deathLocation) {
        if (!plugin.getConfig().getBoolean("protection.enabled", true)) {
            return deathLocation;
        }
        if (!hookManager.isEnabled()) {
            return deathLocation;
        }
        if (isAllowed(player, deathLocation)) {
            return deathLocation;
        }
        if (plugin.getConfig().getBoolean("protection.spawn-inside-claims", false)) {
            return deathLocation;
        }
        return findNearestUnclaimed(player, deathLocation);
    }

    /**
     * A null answer from the hooks means no hook had an opinion, and that counts as allowed.
     */
    private boolean isAllowed(Player player, Location location) {
        Boolean canBuild = hookManager.canBuild(player, location);
        return canBuild == null || canBuild;
    }

    /**
     * Scans square rings whose radius grows by step up to maxRadius. Each ring checks the z =
     * -radius and z = +radius edges first, then the x edges without their corners, and returns the
     * first permitted point. Example: with step 2, the ring at radius 2 tests dx -2, 0 and 2 on
     * both z edges, then dz 0 on x = -2 and x = 2, eight points in all. A radius below 1 turns the
     * search off.
     */
    private Location findNearestUnclaimed(Player player, Location deathLocation) {
        int maxRadius = plugin.getConfig().getInt("protection.unclaimed-search-radius", 64);
        if (maxRadius < 1) {
            return null;
        }
        int step = Math.max(1, plugin.getConfig().getInt("protection.unclaimed-search-step", 2));
        // One probe is mutated for every candidate, and a clone is returned so later probing
        // cannot move the result.
        Location probe = deathLocation.clone();
        for (int radius = step; radius <= maxRadius; radius += step) {
            for (int dx = -radius; dx <= radius; dx += step) {
                Location candidate = tryCandidate(player, probe, deathLocation, dx, -radius);
                if (candidate != null) {
                    return candidate;
                }
                candidate = tryCandidate(player, probe, deathLocation, dx, radius);
                if (candidate != null) {
                    return candidate;
                }
            }
            for (int dz = -radius + step; dz <= radius - step; dz += step) {
                Location candidate = tryCandidate(player, probe, deathLocation, -radius, dz);
                if (candidate != null) {
                    return candidate;
                }
                candidate = tryCandidate(player, probe, deathLocation, radius, dz);
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private Location tryCandidate(Player player, Location probe, Location origin, int dx, int dz) {
        // Candidates are centred in their block and keep the death block's Y, so the search is
        // purely horizontal.
        probe.setX(origin.getBlockX() + dx + 0.5);
        probe.setY(origin.getBlockY());
        probe.setZ(origin.getBlockZ() + dz + 0.5);
        if (probe.getWorld() == null) {
            return null;
        }
        if (isAllowed(player, probe)) {
            return probe.clone();
        }
        return null;
    }

    /**
     * A missing key yields an empty message, with '&' colour codes translated.
     */
    private String color(String path) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, ""));
    }

    /**
     * A null input gives an empty array rather than null.
     */
    private ItemStack[] cloneItems(ItemStack[] items) {
        if (items == null) {
            return new ItemStack[0];
        }
        ItemStack[] clone = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            clone[i] = items[i] == null ? null : items[i].clone();
        }
        return clone;
    }

    private ItemStack cloneItem(ItemStack item) {
        if (item == null) {
            return null;
        }
        return item.clone();
    }

    /**
     * Null slots and AIR items both count as empty.
     */
    private boolean isInventoryEmpty(ItemStack[] contents, ItemStack[] armor, ItemStack offhand) {
        return isEmpty(contents) && isEmpty(armor) && (offhand == null || offhand.getType() == Material.AIR);
    }

    private boolean isEmpty(ItemStack[] items) {
        if (items == null || items.length == 0) {
            return true;
        }
        for (ItemStack item : items) {
            if (item != null && item.getType() != Material.AIR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null and filtered slots stay null in the copy, which has the input's length; a null input
     * gives an empty array.
     */
    private ItemStack[] cloneItemsFiltered(ItemStack[] items, boolean filterIA, boolean filterNexo) {
        if (items == null) {
            return new ItemStack[0];
        }
        ItemStack[] clone = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                if (!filterIA || !isItemsAdderItem(items[i])) {
                    if (!filterNexo || !isNexoItem(items[i])) {
                        clone[i] = items[i].clone();
                    }
                }
            }
        }
        return clone;
    }

    /**
     * CustomStack is consulted only while a plugin named ItemsAdder is loaded.
     */
    private boolean isItemsAdderItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }
        if (Bukkit.getPluginManager().getPlugin("ItemsAdder") == null) {
            return false;
        }
        return CustomStack.byItemStack(item) != null;
    }

    /**
     * Nexo is reached through reflection, so no compile-time dependency on it exists. Any failure
     * to find or call idFromItem counts as not a Nexo item, which keeps the item in the grave.
     */
    private boolean isNexoItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }
        if (Bukkit.getPluginManager().getPlugin("Nexo") == null) {
            return false;
        }
        try {
            Class<?> nexoItems = Class.forName("com.nexomc.nexo.api.NexoItems");
            Method idFromItem = nexoItems.getMethod("idFromItem", ItemStack.class);
            return idFromItem.invoke(null, item) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
