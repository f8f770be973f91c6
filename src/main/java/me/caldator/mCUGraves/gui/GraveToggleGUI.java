/*
 * Shows a player a settings menu with a switch for whether their graves are created. When claim
 * effects are enabled in the live config, it also shows a button that leads to the claim effect
 * menu. Clicking the switch flips the value stored in DataManager and reopens a rebuilt menu,
 * while the button hands off to ClaimEffectGUI.open. Until the player has a stored setting, the
 * value falls back to grave-toggle.default-enabled. Clicks and drags are cancelled whenever this
 * menu is on top.
 */
package me.caldator.mCUGraves.gui;

import java.util.ArrayList;
import java.util.List;

import me.caldator.mCUGraves.data.DataManager;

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

public final class GraveToggleGUI implements InventoryHolder, Listener {

    private final JavaPlugin  plugin;
    private final DataManager dataManager;

    /**
     * Set by setClaimEffectGUI; while it is null, the effects slot ignores clicks.
     */
    private ClaimEffectGUI claimEffectGUI;

    public GraveToggleGUI(JavaPlugin plugin, DataManager dataManager) {
        this.plugin      = plugin;
        this.dataManager = dataManager;
    }

    public void setClaimEffectGUI(ClaimEffectGUI claimEffectGUI) {
        this.claimEffectGUI = claimEffectGUI;
    }

    // =========================================================================
    // Open
    // =========================================================================

    public void open(Player player) {
        // Both open and handleToggle check grave-toggle.enabled, so a menu left open when the
        // feature is switched off still refuses toggles.
        if (!plugin.getConfig().getBoolean("grave-toggle.enabled", true)) {
            player.sendMessage(message("messages.grave-toggle-disabled"));
            return;
        }
        Inventory inventory = buildInventory(player);
        player.openInventory(inventory);
    }

    // =========================================================================
    // Inventory builder
    // =========================================================================

    private Inventory buildInventory(Player player) {
        FileConfiguration config    = plugin.getConfig();
        int               size      = sanitizeSize(config.getInt("grave-toggle.size", 27));
        String            title     = color(config.getString("grave-toggle.title", "&8Grave Settings"));
        Inventory         inventory = Bukkit.createInventory(this, size, title);

        // Toggle item
        int slot = config.getInt("grave-toggle.toggle.slot", 11);
        // A slot outside 0..size-1 leaves the toggle out instead of failing; with the default size
        // 27, the default slot 11 fits.
        if (slot >= 0 && slot < size) {
            inventory.setItem(slot, createToggleItem(player));
        }

        // Effects navigation button
        if (config.getBoolean("claim-effects.enabled", true)) {
            int effectsSlot = config.getInt("grave-toggle.effects-slot", 15);
            if (effectsSlot >= 0 && effectsSlot < size) {
                inventory.setItem(effectsSlot, createEffectsNavItem(player));
            }
        }

        return inventory;
    }

    // =========================================================================
    // Toggle item
    // =========================================================================

    private ItemStack createToggleItem(Player player) {
        FileConfiguration config  = plugin.getConfig();
        boolean           enabled = isEnabled(player);
        // Each state has its own config block, for example grave-toggle.toggle.on.material, so the
        // whole icon changes when the setting flips.
        String            path    = enabled ? "grave-toggle.toggle.on" : "grave-toggle.toggle.off";

        String   materialName = config.getString(path + ".material", enabled ? "LIME_DYE" : "RED_DYE");
        Material material     = Material.matchMaterial(materialName == null ? "" : materialName);
        // A missing or unknown material falls back to that state's default dye.
        if (material == null) material = enabled ? Material.LIME_DYE : Material.RED_DYE;

        ItemStack item = new ItemStack(material);
        ItemMeta  meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(color(config.getString(path + ".name", enabled ? "&aGraves: ON" : "&cGraves: OFF")));
        meta.setLore(colorList(applyToggleLore(config.getStringList(path + ".lore"), enabled)));

        // Glow is opt-in per state; the hidden LURE enchant gives the glint without an enchant
        // line.
        if (config.getBoolean(path + ".glowing", false)) {
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        int cmd = config.getInt(path + ".custom-model-data", 0);
        if (cmd > 0) meta.setCustomModelData(cmd);

        item.setItemMeta(meta);
        return item;
    }

    // =========================================================================
    // Effects nav button
    // =========================================================================

    private ItemStack createEffectsNavItem(Player player) {
        FileConfiguration config       = plugin.getConfig();
        String            materialName = config.getString("grave-toggle.effects-button.material", "NETHER_STAR");
        Material          material     = Material.matchMaterial(materialName == null ? "" : materialName);
        if (material == null) material = Material.NETHER_STAR;

        ItemStack item = new ItemStack(material);
        ItemMeta  meta = item.getItemMeta();
        if (meta == null) return item;

        String current = dataManager.getClaimEffect(player.getUniqueId());
        // Both null and NONE display as "None"; any other value shows the stored key as it is, not
        // the effect's configured name.
        if (current == null || current.equalsIgnoreCase("NONE")) current = "None";

        meta.setDisplayName(color(config.getString("grave-toggle.effects-button.name", "&dClaim Effects")));

        List<String> lore = config.getStringList("grave-toggle.effects-button.lore");
        List<String> builtLore = new ArrayList<>();
        for (String line : lore) {
            builtLore.add(color(line.replace("%current%", current)));
        }
        meta.setLore(builtLore);

        int cmd = config.getInt("grave-toggle.effects-button.custom-model-data", 0);
        if (cmd > 0) meta.setCustomModelData(cmd);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Replaces %state% with ON or OFF in each template line; colouring happens afterwards in
     * colorList.
     */
    private List<String> applyToggleLore(List<String> template, boolean enabled) {
        List<String> out   = new ArrayList<>();
        String       state = enabled ? "ON" : "OFF";
        for (String line : template) out.add(line.replace("%state%", state));
        return out;
    }

    // =========================================================================
    // Events — GUI identified by its InventoryHolder
    // =========================================================================

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory top = event.getView().getTopInventory();
        if (top == null || !(top.getHolder() instanceof GraveToggleGUI)) return;

        // Cancelling first blocks item movement for every click, including clicks in the player's
        // own inventory, which are then not acted on.
        event.setCancelled(true);

        if (event.getClickedInventory() == null) return;
        if (event.getClickedInventory().getType() == InventoryType.PLAYER) return;

        int clicked       = event.getSlot();
        int toggleSlot    = plugin.getConfig().getInt("grave-toggle.toggle.slot",    11);
        int effectsSlot   = plugin.getConfig().getInt("grave-toggle.effects-slot",   15);

        // The toggle slot is checked first, so if both slots are configured the same, the toggle
        // wins. The effects slot is handled even when its button was not placed, and
        // ClaimEffectGUI.open does its own enabled check.
        if (clicked == toggleSlot) {
            handleToggle(player);
        } else if (clicked == effectsSlot && claimEffectGUI != null) {
            claimEffectGUI.open(player);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (top == null || !(top.getHolder() instanceof GraveToggleGUI)) return;
        event.setCancelled(true);
    }

    private void handleToggle(Player player) {
        if (!plugin.getConfig().getBoolean("grave-toggle.enabled", true)) {
            player.sendMessage(message("messages.grave-toggle-disabled"));
            return;
        }

        // Flips the effective value, including the config default, and stores it, so after the
        // first toggle the player no longer follows default-enabled.
        boolean enabled  = isEnabled(player);
        boolean newState = !enabled;

        dataManager.setGravesEnabled(player.getUniqueId(), newState);
        player.sendMessage(message(newState ? "messages.grave-toggle-on" : "messages.grave-toggle-off"));
        // Rebuilding the menu shows the new icon state at once.
        player.openInventory(buildInventory(player));
    }

    private boolean isEnabled(Player player) {
        boolean defaultEnabled = plugin.getConfig().getBoolean("grave-toggle.default-enabled", true);
        // Example: with default-enabled false and nothing stored, the player sees OFF, and one
        // click stores true.
        if (!dataManager.hasGravesSetting(player.getUniqueId())) return defaultEnabled;
        return dataManager.isGravesEnabled(player.getUniqueId());
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private int sanitizeSize(int size) {
        // Clamps to 9..54 and rounds down to whole rows of 9, so 40 becomes 36.
        if (size < 9)  return 9;
        if (size > 54) return 54;
        int remainder = size % 9;
        return remainder == 0 ? size : size - remainder;
    }

    private List<String> colorList(List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.add(color(line));
        return out;
    }

    private String color(String input) {
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }

    private String message(String path) {
        // A missing key produces an empty message string.
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, ""));
    }

    @Override
    public Inventory getInventory() {
        // Returns null; the holder serves only to recognise this menu in the event handlers.
        return null;
    }
}
