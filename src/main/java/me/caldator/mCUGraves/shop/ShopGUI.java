/*
 * Shows a configurable chest menu that holds one grave-locator item and sells compasses pointing
 * to the player's grave. ShopGUI serves as the inventory holder, which is how both event handlers
 * recognise their own menus. Every click and drag in such a menu is cancelled, and a click on the
 * configured compass slot runs the purchase. The purchase checks config, economy, target grave,
 * balance and free space, then withdraws the money and hands over a compass built by the compass
 * manager. Settings are read from the config on every call, so a config reload takes effect
 * without a new instance.
 */
package me.caldator.mCUGraves.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import me.caldator.mCUGraves.compass.GraveCompassManager;
import me.caldator.mCUGraves.economy.EconomyManager;
import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.util.CostUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each menu is created with this instance as its holder, so a top inventory whose holder is a
 * ShopGUI is a shop menu.
 */
public final class ShopGUI implements InventoryHolder, Listener {
    private final JavaPlugin plugin;
    private final GraveManager graveManager;
    private final EconomyManager economyManager;
    private final GraveCompassManager compassManager;

    public ShopGUI(JavaPlugin plugin, GraveManager graveManager, EconomyManager economyManager, GraveCompassManager compassManager) {
        this.plugin = plugin;
        this.graveManager = graveManager;
        this.economyManager = economyManager;
        this.compassManager = compassManager;
    }

    public void open(Player player) {
        // The shop is enabled unless the config sets this key to false.
        if (!plugin.getConfig().getBoolean("grave-shop.enabled", true)) {
            player.sendMessage(message("messages.shop-disabled"));
            return;
        }
        Inventory inventory = buildInventory(player);
        player.openInventory(inventory);
    }

    private Inventory buildInventory(Player player) {
        FileConfiguration config = plugin.getConfig();
        // The row count comes from the config, clamped and rounded down to whole rows by
        // sanitizeSize.
        int size = sanitizeSize(config.getInt("grave-shop.size", 27));
        String title = color(config.getString("grave-shop.title", "&8Grave Shop"));
        Inventory inventory = Bukkit.createInventory(this, size, title);
        if (config.getBoolean("grave-shop.compass.enabled", true)) {
            int slot = config.getInt("grave-shop.compass.slot", 13);
            // A slot outside the menu is skipped silently, leaving an empty menu.
            if (slot >= 0 && slot < size) {
                inventory.setItem(slot, createCompassDisplayItem(player));
            }
        }
        return inventory;
    }

    private ItemStack createCompassDisplayItem(Player player) {
        FileConfiguration config = plugin.getConfig();
        String materialName = config.getString("grave-shop.compass.material", "COMPASS");
        // An unknown or missing material name falls back to a plain compass.
        Material material = Material.matchMaterial(materialName == null ? "" : materialName);
        if (material == null) {
            material = Material.COMPASS;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without item meta the item is returned with no name or lore.
        if (meta == null) {
            return item;
        }
        String name = config.getString("grave-shop.compass.name", "&6Grave Locator");
        meta.setDisplayName(color(name));
        double price = config.getDouble("grave-shop.compass.price", 1000.0D);
        // Placeholders are filled before colour codes are translated.
        meta.setLore(colorList(applyShopLore(config.getStringList("grave-shop.compass.lore"), player, price)));
        if (config.getBoolean("grave-shop.compass.glowing", false)) {
            // A hidden enchantment gives the glint without showing an enchantment line.
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        int cmd = config.getInt("grave-shop.compass.custom-model-data", 0);
        // A value of zero or below sets no custom model data.
        if (cmd > 0) {
            meta.setCustomModelData(cmd);
        }
        item.setItemMeta(meta);
        return item;
    }

    private List<String> applyShopLore(List<String> template, Player player, double price) {
        List<String> out = new ArrayList<>();
        for (String line : template) {
            // The price is formatted through CostUtil, so the lore matches the purchase messages.
            String updated = line.replace("%price%", CostUtil.format(price)).replace("%player%", player.getName());
            out.add(updated);
        }
        return out;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        // Detection relies only on the holder type, so the check works for any open shop menu.
        if (top == null || !(top.getHolder() instanceof ShopGUI)) {
            return;
        }
        // The event is cancelled before any other check, so clicks in the player's own inventory
        // cannot move items while the shop is open either.
        event.setCancelled(true);
        if (event.getClickedInventory() == null) {
            return;
        }
        // Clicks in the player's inventory stay cancelled but never count as a purchase, even when
        // their slot index equals the compass slot.
        if (event.getClickedInventory().getType() == InventoryType.PLAYER) {
            return;
        }
        // The slot is re-read from the config, so a reload changes which slot buys even in a menu
        // that is already open.
        if (event.getSlot() != getCompassSlot()) {
            return;
        }
        handleCompassPurchase(player);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (top != null && top.getHolder() instanceof ShopGUI) {
            // Drags are cancelled whenever a shop menu is the top inventory, wherever the drag
            // lands.
            event.setCancelled(true);
        }
    }

    private int getCompassSlot() {
        return plugin.getConfig().getInt("grave-shop.compass.slot", 13);
    }

    /**
     * Money is withdrawn only after every other check has passed, including free inventory space,
     * so a refused purchase never charges the player.
     */
    private void handleCompassPurchase(Player player) {
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("grave-shop.compass.enabled", true)) {
            player.sendMessage(message("messages.shop-compass-disabled"));
            return;
        }
        if (!economyManager.isAvailable()) {
            player.sendMessage(message("messages.no-economy"));
            return;
        }
        Optional<Grave> grave = selectGrave(player);
        if (!grave.isPresent()) {
            player.sendMessage(message("messages.grave-not-found"));
            return;
        }
        double price = config.getDouble("grave-shop.compass.price", 1000.0D);
        double balance = economyManager.getBalance(player);
        // With a price of 1000 and a balance of 750, the player gets the insufficient-funds
        // message, showing both amounts, and nothing is withdrawn.
        if (balance < price) {
            player.sendMessage(message("messages.shop-insufficient-funds")
                    .replace("%cost%", CostUtil.format(price))
                    .replace("%balance%", CostUtil.format(balance)));
            return;
        }
        // firstEmpty returns -1 when no slot is free.
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(message("messages.shop-inventory-full"));
            return;
        }
        // A failed withdrawal reuses the no-economy message and gives no compass.
        if (!economyManager.withdraw(player, price)) {
            player.sendMessage(message("messages.no-economy"));
            return;
        }
        ItemStack compass = compassManager.createCompass(player, grave.get(), price);
        player.getInventory().addItem(compass);
        player.sendMessage(message("messages.shop-purchase-success")
                .replace("%cost%", CostUtil.format(price)));
    }

    private Optional<Grave> selectGrave(Player player) {
        String mode = plugin.getConfig().getString("grave-compass.target-selection", "NEWEST");
        if (mode == null) {
            mode = "NEWEST";
        }
        mode = mode.toUpperCase(Locale.ROOT);
        // Any mode other than NEAREST, ignoring case, selects the newest grave. NEAREST also falls
        // back to the newest grave when no nearest one is found.
        if ("NEAREST".equals(mode)) {
            Optional<Grave> nearest = graveManager.getNearestGrave(player.getUniqueId(), player.getLocation());
            if (nearest.isPresent()) {
                return nearest;
            }
        }
        return graveManager.getNewestGrave(player.getUniqueId());
    }

    /**
     * Values below 9 become 9 and values above 54 become 54. Values in between are rounded down to
     * a multiple of 9, so 30 becomes 27 and 27 stays 27.
     */
    private int sanitizeSize(int size) {
        if (size < 9) {
            return 9;
        }
        if (size > 54) {
            return 54;
        }
        int remainder = size % 9;
        return remainder == 0 ? size : size - remainder;
    }

    private List<String> colorList(List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.add(color(line));
        }
        return out;
    }

    private String color(String input) {
        // A null input becomes an empty string before translation.
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }

    private String message(String path) {
        // A missing message key yields an empty message.
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, ""));
    }

    /**
     * Menus are built fresh on each open, and this holder keeps no inventory of its own to return.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
