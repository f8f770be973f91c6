/*
 * Hands out tagged compass items that point a player toward one of their graves, and keeps held
 * ones pointing on a repeating server task. createCompass writes five tags into the item's
 * persistent data: a marker, an active flag, the grave id, the owner id and an expiry time. Each
 * timer pass reads those tags back from every online player's two hands. A compass that fails a
 * check is invalidated, which per config either deletes it or rewrites it as an inactive item.
 * invalidateForPlayer does the same for matching compasses anywhere in an inventory, and held
 * compasses only refresh after start.
 */
package me.caldator.mCUGraves.compass;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.model.Grave;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class GraveCompassManager implements Listener {
    /**
     * Why a compass stops working. EXPIRED selects the remove-on-expire setting in shouldRemove,
     * and the other two share remove-on-claim. The lowercase dashed name fills %reason% in the
     * inactive lore.
     */
    public enum InvalidReason {
        EXPIRED,
        CLAIMED,
        OWNER_MISMATCH
    }

    private final JavaPlugin plugin;
    private final GraveManager graveManager;
    /**
     * Persistent-data keys under the plugin's namespace. keyCompass marks any grave compass, and
     * keyActive holds 1 while the compass is live and 0 once it is disabled.
     */
    private final NamespacedKey keyCompass;
    private final NamespacedKey keyActive;
    private final NamespacedKey keyGraveId;
    private final NamespacedKey keyOwner;
    private final NamespacedKey keyExpiry;
    /**
     * Repeating timer created by start; null while stopped.
     */
    private BukkitTask task;

    public GraveCompassManager(JavaPlugin plugin, GraveManager graveManager) {
        this.plugin = plugin;
        this.graveManager = graveManager;
        this.keyCompass = new NamespacedKey(plugin, "grave-compass");
        this.keyActive = new NamespacedKey(plugin, "grave-compass-active");
        this.keyGraveId = new NamespacedKey(plugin, "grave-compass-grave-id");
        this.keyOwner = new NamespacedKey(plugin, "grave-compass-owner");
        this.keyExpiry = new NamespacedKey(plugin, "grave-compass-expiry");
    }

    /**
     * Stops any running timer first, so repeated calls never leave two timers firing tick. The
     * interval is in server ticks, floored at 5, and also serves as the first delay. With the
     * default of 20, held compasses refresh about once a second.
     */
    public void start() {
        stop();
        long interval = plugin.getConfig().getLong("grave-compass.update-ticks", 20L);
        if (interval < 5L) {
            interval = 5L;
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, interval, interval);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Builds a new compass for the owner's grave and does not place it in any inventory. price
     * only feeds the %price% lore placeholder.
     */
    public ItemStack createCompass(Player owner, Grave grave, double price) {
        FileConfiguration config = plugin.getConfig();
        String materialName = config.getString("grave-compass.item.material", "COMPASS");
        // An unknown or missing material name falls back to a plain compass.
        Material material = Material.matchMaterial(materialName == null ? "" : materialName);
        if (material == null) {
            material = Material.COMPASS;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without meta no tags can be written, so the item is returned untagged and isCompass will
        // reject it.
        if (meta == null) {
            return item;
        }
        String name = config.getString("grave-compass.item.name", "&6Grave Locator");
        meta.setDisplayName(color(name));
        meta.setLore(colorList(buildLore(config.getStringList("grave-compass.item.lore"), owner, grave, price)));
        // Zero or negative custom model data leaves the item's default model.
        int cmd = config.getInt("grave-compass.item.custom-model-data", 0);
        if (cmd > 0) {
            meta.setCustomModelData(cmd);
        }
        // The glow is a Lure enchantment hidden from the tooltip; the true argument lets the level
        // restriction be ignored.
        if (config.getBoolean("grave-compass.item.glowing", false)) {
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(keyCompass, PersistentDataType.BYTE, (byte) 1);
        pdc.set(keyActive, PersistentDataType.BYTE, (byte) 1);
        pdc.set(keyGraveId, PersistentDataType.STRING, grave.getId().toString());
        pdc.set(keyOwner, PersistentDataType.STRING, owner.getUniqueId().toString());
        // The expiry is fixed here as an absolute epoch time, and 0 means it never expires.
        long expiry = resolveExpiryMillis(grave);
        pdc.set(keyExpiry, PersistentDataType.LONG, expiry);
        // The meta must be written back before updateTarget, which reads it again from the item.
        item.setItemMeta(meta);
        // Only takes effect when the chosen material yields CompassMeta.
        updateTarget(owner, item, grave);
        return item;
    }

    /**
     * True for any item carrying the marker tag, whether active or disabled.
     */
    public boolean isCompass(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        return meta.getPersistentDataContainer().has(keyCompass, PersistentDataType.BYTE);
    }

    private boolean isActiveCompass(ItemStack item) {
        if (!isCompass(item)) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        // A missing active flag counts as active; only an explicit 0 marks a disabled compass.
        Byte active = meta.getPersistentDataContainer().get(keyActive, PersistentDataType.BYTE);
        return active == null || active == 1;
    }

    /**
     * Timer body: checks both hands of each online player. Compasses stored elsewhere in the
     * inventory are not refreshed.
     */
    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateHeld(player, EquipmentSlot.HAND);
            updateHeld(player, EquipmentSlot.OFF_HAND);
        }
    }

    /**
     * The checks run in a fixed order, so the first failure decides the reason. An owner mismatch
     * comes first, then a missing or unparsable grave id (reported as CLAIMED), then expiry. Last
     * is a grave GraveManager no longer finds, also reported as CLAIMED. Only a compass that
     * passes all four is re-aimed.
     */
    private void updateHeld(Player player, EquipmentSlot slot) {
        ItemStack item = slot == EquipmentSlot.HAND ? player.getInventory().getItemInMainHand() : player.getInventory().getItemInOffHand();
        if (!isActiveCompass(item)) {
            return;
        }
        UUID owner = getOwner(item);
        if (owner == null || !owner.equals(player.getUniqueId())) {
            invalidateHeld(player, slot, item, InvalidReason.OWNER_MISMATCH);
            return;
        }
        UUID graveId = getGraveId(item);
        if (graveId == null) {
            invalidateHeld(player, slot, item, InvalidReason.CLAIMED);
            return;
        }
        if (isExpired(item)) {
            invalidateHeld(player, slot, item, InvalidReason.EXPIRED);
            return;
        }
        Optional<Grave> grave = graveManager.getGraveById(graveId);
        if (grave.isEmpty()) {
            invalidateHeld(player, slot, item, InvalidReason.CLAIMED);
            return;
        }
        updateTarget(player, item, grave.get());
        // Writes the re-aimed item back into the hand it was read from.
        setSlotItem(player, slot, item);
    }

    /**
     * Points the compass at the grave as seen from the player's current world. When no target can
     * be worked out, the compass keeps its previous heading.
     */
    private void updateTarget(Player player, ItemStack item, Grave grave) {
        if (!(item.getItemMeta() instanceof CompassMeta meta)) {
            return;
        }
        Location target = toPlayerWorldTarget(player, grave.toLocation());
        if (target == null) {
            return;
        }
        meta.setLodestone(target);
        // Untracked means the compass points at the location without needing a lodestone block
        // there.
        meta.setLodestoneTracked(false);
        item.setItemMeta(meta);
    }

    /**
     * In the same world, the target is the center of the grave's block. Between overworld and
     * nether, x and z convert by an 8:1 ratio. An overworld grave at x 800, z -160 appears to a
     * nether player at x 100, z -20, and a nether grave at x 10 appears to an overworld player at
     * x 80. Any other pair of worlds, such as the End, yields null.
     */
    private Location toPlayerWorldTarget(Player player, Location graveLocation) {
        if (player == null || graveLocation == null) {
            return null;
        }
        World playerWorld = player.getWorld();
        World graveWorld = graveLocation.getWorld();
        if (graveWorld == null) {
            return null;
        }
        if (playerWorld.equals(graveWorld)) {
            return centerBlock(graveLocation);
        }
        if (playerWorld.getEnvironment() == World.Environment.NETHER
            && graveWorld.getEnvironment() == World.Environment.NORMAL) {
            return scaledLocation(playerWorld, graveLocation, 0.125);
        }
        if (playerWorld.getEnvironment() == World.Environment.NORMAL
            && graveWorld.getEnvironment() == World.Environment.NETHER) {
            return scaledLocation(playerWorld, graveLocation, 8.0);
        }
        return null;
    }

    /**
     * Scales only x and z. y keeps the grave's block height, clamped to the player world's build
     * range, so a grave at y -50 seen from a world whose minimum height is 0 targets y 0.
     */
    private Location scaledLocation(World playerWorld, Location graveLocation, double scale) {
        double x = graveLocation.getX() * scale;
        double z = graveLocation.getZ() * scale;
        int minY = playerWorld.getMinHeight();
        // The maximum height is exclusive, so the top usable block is one below it.
        int maxY = playerWorld.getMaxHeight() - 1;
        int y = Math.max(minY, Math.min(maxY, graveLocation.getBlockY()));
        return new Location(playerWorld, x, y, z);
    }

    /**
     * Moves x and z to the middle of the block so the needle aims at the block's center rather
     * than its corner.
     */
    private Location centerBlock(Location location) {
        return new Location(
            location.getWorld(),
            location.getBlockX() + 0.5,
            location.getBlockY(),
            location.getBlockZ() + 0.5
        );
    }

    /**
     * Turning off expire-with-grave in the config suspends expiry, even for compasses that already
     * carry a stored time. A stored 0 never expires.
     */
    private boolean isExpired(ItemStack item) {
        if (!shouldExpireWithGrave()) {
            return false;
        }
        long expiry = getExpiry(item);
        return expiry > 0 && System.currentTimeMillis() >= expiry;
    }

    private boolean shouldExpireWithGrave() {
        return plugin.getConfig().getBoolean("grave-compass.expire-with-grave", true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
    }

    /**
     * Invalidates each active compass in the player's inventory that is tied to graveId, by
     * inventory slot index. Disabled compasses and compasses for other graves are left alone.
     */
    public void invalidateForPlayer(Player player, UUID graveId, InvalidReason reason) {
        if (player == null || graveId == null) {
            return;
        }
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (!isActiveCompass(item)) {
                continue;
            }
            UUID itemGrave = getGraveId(item);
            if (!graveId.equals(itemGrave)) {
                continue;
            }
            invalidateItem(player, slot, item, reason);
        }
    }

    /**
     * The main hand maps to the selected hotbar index so invalidateItem can write to it. The off
     * hand has no index here and goes through invalidateOffhand instead.
     */
    private void invalidateHeld(Player player, EquipmentSlot slot, ItemStack item, InvalidReason reason) {
        int slotIndex = slot == EquipmentSlot.HAND ? player.getInventory().getHeldItemSlot() : -1;
        if (slot == EquipmentSlot.OFF_HAND) {
            invalidateOffhand(player, item, reason);
            return;
        }
        invalidateItem(player, slotIndex, item, reason);
    }

    private void invalidateOffhand(Player player, ItemStack item, InvalidReason reason) {
        // Removal clears the off hand; otherwise the item is relabelled and written back.
        if (shouldRemove(reason)) {
            player.getInventory().setItemInOffHand(null);
            return;
        }
        disableItem(item, player, reason);
        player.getInventory().setItemInOffHand(item);
    }

    private void invalidateItem(Player player, int slotIndex, ItemStack item, InvalidReason reason) {
        // A negative index has no slot to write to, so nothing changes.
        if (slotIndex < 0) {
            return;
        }
        if (shouldRemove(reason)) {
            player.getInventory().setItem(slotIndex, null);
            return;
        }
        disableItem(item, player, reason);
        player.getInventory().setItem(slotIndex, item);
    }

    /**
     * disable-instead-of-remove overrides both removal settings. Otherwise EXPIRED follows
     * remove-on-expire, and CLAIMED or OWNER_MISMATCH follow remove-on-claim; both default to
     * removal.
     */
    private boolean shouldRemove(InvalidReason reason) {
        FileConfiguration config = plugin.getConfig();
        if (config.getBoolean("grave-compass.disable-instead-of-remove", false)) {
            return false;
        }
        if (reason == InvalidReason.EXPIRED) {
            return config.getBoolean("grave-compass.remove-on-expire", true);
        }
        return config.getBoolean("grave-compass.remove-on-claim", true);
    }

    /**
     * Relabels the item from the inactive config section and sets the active flag to 0. After
     * that, isActiveCompass rejects the item, so tick and invalidateForPlayer skip it. The grave
     * id and owner tags stay, so %grave_id% can still be filled.
     */
    private void disableItem(ItemStack item, Player player, InvalidReason reason) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        FileConfiguration config = plugin.getConfig();
        String name = config.getString("grave-compass.inactive.name", "&7Inactive Grave Compass");
        List<String> lore = config.getStringList("grave-compass.inactive.lore");
        meta.setDisplayName(color(name));
        meta.setLore(colorList(applyReasonPlaceholders(lore, player, item, reason)));
        int cmd = config.getInt("grave-compass.inactive.custom-model-data", 0);
        if (cmd > 0) {
            meta.setCustomModelData(cmd);
        }
        if (config.getBoolean("grave-compass.inactive.glowing", false)) {
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        } else {
            // Clears a glow carried over from the active item when the inactive item should not
            // glow.
            meta.removeEnchant(Enchantment.LURE);
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(keyActive, PersistentDataType.BYTE, (byte) 0);
        item.setItemMeta(meta);
    }

    /**
     * Returns null when the tag is absent or not a valid UUID, which updateHeld treats as CLAIMED.
     */
    private UUID getGraveId(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        String id = meta.getPersistentDataContainer().get(keyGraveId, PersistentDataType.STRING);
        if (id == null) {
            return null;
        }
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Returns null on an absent or malformed tag, which updateHeld treats as an owner mismatch.
     */
    private UUID getOwner(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        String id = meta.getPersistentDataContainer().get(keyOwner, PersistentDataType.STRING);
        if (id == null) {
            return null;
        }
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Returns 0 when the tag is missing, which isExpired reads as no expiry.
     */
    private long getExpiry(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return 0L;
        }
        Long expiry = meta.getPersistentDataContainer().get(keyExpiry, PersistentDataType.LONG);
        return expiry == null ? 0L : expiry;
    }

    /**
     * Computes the remaining time once and fills it into every template line. An empty template
     * yields no lore.
     */
    private List<String> buildLore(List<String> template, Player owner, Grave grave, double price) {
        List<String> lore = new ArrayList<>();
        String timeLeft = formatTimeLeft(getExpiryMillis(grave));
        for (String line : template) {
            lore.add(applyPlaceholders(line, owner, grave, price, timeLeft));
        }
        return lore;
    }

    private List<String> applyReasonPlaceholders(List<String> template, Player owner, ItemStack item, InvalidReason reason) {
        List<String> lore = new ArrayList<>();
        UUID graveId = getGraveId(item);
        // For example, OWNER_MISMATCH becomes owner-mismatch.
        String reasonText = reason.name().toLowerCase().replace('_', '-');
        for (String line : template) {
            String updated = line
                .replace("%player%", owner.getName())
                .replace("%grave_id%", graveId == null ? "" : graveId.toString())
                .replace("%reason%", reasonText);
            lore.add(updated);
        }
        return lore;
    }

    private long getExpiryMillis(Grave grave) {
        return resolveExpiryMillis(grave);
    }

    /**
     * Returns an absolute expiry in epoch milliseconds, or 0 for none. With grave-expiry enabled,
     * the grave's own expiry from GraveManager is used. Otherwise a fixed window starts now, 1800
     * seconds by default, so a compass made at time T expires at T plus 1,800,000 ms. A window of
     * 0 or less means no expiry.
     */
    private long resolveExpiryMillis(Grave grave) {
        if (grave == null) {
            return 0L;
        }
        if (!shouldExpireWithGrave()) {
            return 0L;
        }
        if (plugin.getConfig().getBoolean("grave-expiry.enabled", false)) {
            return graveManager.getGraveExpiryMillis(grave);
        }
        long fallbackSeconds = plugin.getConfig().getLong("grave-compass.expiry-seconds-when-grave-expiry-disabled", 1800L);
        if (fallbackSeconds <= 0) {
            return 0L;
        }
        return System.currentTimeMillis() + fallbackSeconds * 1000L;
    }

    /**
     * The price is shown with two decimal places, so 12.5 becomes 12.50.
     */
    private String applyPlaceholders(String line, Player owner, Grave grave, double price, String timeLeft) {
        return line
            .replace("%player%", owner.getName())
            .replace("%grave_id%", grave.getId().toString())
            .replace("%price%", String.format("%.2f", price))
            .replace("%time_left%", timeLeft);
    }

    /**
     * Shows H:MM:SS when an hour or more is left, otherwise MM:SS. For example, 3725 seconds gives
     * 1:02:05 and 125 gives 02:05. A past expiry clamps to 00:00, and no expiry gives an empty
     * string.
     */
    private String formatTimeLeft(long expiryMillis) {
        if (expiryMillis <= 0) {
            return "";
        }
        long seconds = Math.max(0, (expiryMillis - System.currentTimeMillis()) / 1000L);
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    private List<String> colorList(List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.add(color(line));
        }
        return out;
    }

    /**
     * Turns & color codes into chat colors; null becomes an empty string.
     */
    private String color(String input) {
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }

    /**
     * Any slot other than HAND is treated as the off hand.
     */
    private void setSlotItem(Player player, EquipmentSlot slot, ItemStack item) {
        if (slot == EquipmentSlot.HAND) {
            player.getInventory().setItemInMainHand(item);
        } else {
            player.getInventory().setItemInOffHand(item);
        }
    }
}
