/*
 * Lets a player pick a particle effect from a chest menu, and plays the chosen effect at a
 * location when asked. open builds the menu from the claim-effects settings: one item per
 * configured effect at its slot, a "no effect" item, and a back button in the last slot. The two
 * event handlers cancel every click and drag while this menu is on top and pass clicks to
 * handleClick, which stores the choice in DataManager and reopens a rebuilt menu. playEffect later
 * reads that stored choice and spawns the matching particles. All claim-effects settings are read
 * through getEffectiveConfig, while chat messages come from the live plugin config.
 */
package me.caldator.mCUGraves.gui;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.caldator.mCUGraves.data.DataManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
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

public final class ClaimEffectGUI implements InventoryHolder, Listener {

    private final JavaPlugin  plugin;
    private final DataManager dataManager;

    /**
     * Set after construction by setGraveToggleGUI; while it is null, clicking the back button does
     * nothing.
     */
    private GraveToggleGUI graveToggleGUI;

    public ClaimEffectGUI(JavaPlugin plugin, DataManager dataManager) {
        this.plugin      = plugin;
        this.dataManager = dataManager;
    }

    public void setGraveToggleGUI(GraveToggleGUI graveToggleGUI) {
        this.graveToggleGUI = graveToggleGUI;
    }

    // =========================================================================
    // Open
    // =========================================================================

    public void open(Player player) {
        // The enabled flag comes from the effective config, which may be the bundled file, but the
        // refusal message comes from the live config; a missing message key becomes an empty
        // string.
        if (!getEffectiveConfig().getBoolean("claim-effects.enabled", true)) {
            player.sendMessage(color(plugin.getConfig().getString("messages.claim-effects-disabled", "")));
            return;
        }
        player.openInventory(buildInventory(player));
    }

    // =========================================================================
    // Play effect at location
    // =========================================================================

    public void playEffect(Player claimant, Location location) {
        FileConfiguration cfg = getEffectiveConfig();
        if (!cfg.getBoolean("claim-effects.enabled", true)) return;

        // A null key means the player never chose; both null and NONE suppress any particles.
        String chosen = dataManager.getClaimEffect(claimant.getUniqueId());
        if (chosen == null || chosen.equalsIgnoreCase("NONE")) return;

        ConfigurationSection effects = cfg.getConfigurationSection("claim-effects.effects");
        if (effects == null) { plugin.getLogger().warning("[ClaimEffects] claim-effects.effects section is missing in config!"); return; }

        // Keys are compared case-insensitively with the stored choice, so a stored "flame" matches
        // a section named "FLAME". The first matching section that exists ends the method, whether
        // or not its particle name parses.
        for (String key : effects.getKeys(false)) {
            if (!key.equalsIgnoreCase(chosen)) continue;
            ConfigurationSection s = effects.getConfigurationSection(key);
            if (s == null) continue;

            String     particleName = s.getString("particle",  "VILLAGER_HAPPY");
            int        count        = s.getInt   ("count",     30);
            double     ox           = s.getDouble("offset-x",  0.5);
            double     oy           = s.getDouble("offset-y",  0.5);
            double     oz           = s.getDouble("offset-z",  0.5);
            double     speed        = s.getDouble("speed",     0.1);
            Particle   particle     = parseParticle(particleName);
            // An unknown particle name logs a warning and stops the search instead of trying later
            // keys.
            if (particle == null) { plugin.getLogger().warning("[ClaimEffects] Unknown particle: " + particleName); return; }

            // The clone leaves the caller's Location unchanged. Adding 0.5 on each axis moves a
            // block corner to the block's centre, and ox/oy/oz set the spread around that point.
            location.getWorld().spawnParticle(particle, location.clone().add(0.5, 0.5, 0.5), count, ox, oy, oz, speed);
            return;
        }
    }

    // =========================================================================
    // Inventory builder
    // =========================================================================

    private Inventory buildInventory(Player player) {
        FileConfiguration cfg     = getEffectiveConfig();
        // The size, the back slot and the slot bounds all derive from this value, and handleClick
        // recomputes it the same way so clicks map to the same slots.
        int               size    = sanitizeSize(cfg.getInt("claim-effects.gui.size", 27));
        String            title   = color(cfg.getString("claim-effects.gui.title", "&8Claim Effects"));
        Inventory         inv     = Bukkit.createInventory(this, size, title);
        // A null choice is normalised to NONE so that the none item and the per-effect selected
        // check agree.
        String            current = dataManager.getClaimEffect(player.getUniqueId());
        if (current == null) current = "NONE";

        ConfigurationSection effects = cfg.getConfigurationSection("claim-effects.effects");
        if (effects != null) {
            for (String key : effects.getKeys(false)) {
                ConfigurationSection s    = effects.getConfigurationSection(key);
                if (s == null)              continue;
                int                  slot = s.getInt("slot", -1);
                // Effects with no slot, or with a slot outside the menu, are left out instead of
                // failing the build.
                if (slot < 0 || slot >= size) continue;
                inv.setItem(slot, buildEffectItem(cfg, player, key, s, current));
            }
        } else {
            plugin.getLogger().warning("[ClaimEffects] claim-effects.effects is null — check config.yml on the server!");
        }

        // The none item is placed after the effects, so if it shares a slot with an effect it
        // replaces that effect's item; handleClick likewise checks the none slot before the effect
        // slots.
        int noneSlot = cfg.getInt("claim-effects.gui.none-slot", 22);
        if (noneSlot >= 0 && noneSlot < size) {
            inv.setItem(noneSlot, buildNoneItem(cfg, current));
        }

        // Back button
        int backSlot = size - 1;
        // Placed last, so with size 27 slot 26 always holds the back button, even if an effect or
        // the none item is configured there; handleClick checks this slot first to match.
        inv.setItem(backSlot, buildBackItem());

        return inv;
    }

    private ItemStack buildBackItem() {
        ItemStack item = new ItemStack(Material.OAK_DOOR);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color("&cBack"));
            List<String> lore = new ArrayList<>();
            lore.add(color("&7Return to Grave Settings."));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Builds one effect icon whose material, name and lore depend on whether the key equals the
     * current choice and whether the player holds the effect's permission. With no permission key,
     * the permission is empty and the effect counts as unlocked.
     */
    private ItemStack buildEffectItem(FileConfiguration cfg, Player player, String effectKey, ConfigurationSection s, String current) {
        boolean selected      = effectKey.equalsIgnoreCase(current);
        String  permission    = s.getString("permission", "");
        boolean hasPermission = permission.isEmpty() || player.hasPermission(permission);

        String   materialName;
        if (!hasPermission) {
            // A locked effect uses its own locked-material, else the menu-wide one, else red
            // glass.
            materialName = s.getString("locked-material",
                    cfg.getString("claim-effects.gui.locked-material", "RED_STAINED_GLASS_PANE"));
        } else {
            materialName = s.getString("material", selected ? "LIME_STAINED_GLASS_PANE" : "GRAY_STAINED_GLASS_PANE");
        }
        // Missing or unknown material names fall back to gray glass instead of failing the build.
        Material material = Material.matchMaterial(materialName == null ? "" : materialName);
        if (material == null) material = Material.GRAY_STAINED_GLASS_PANE;

        ItemStack item = new ItemStack(material);
        ItemMeta  meta = item.getItemMeta();
        if (meta == null) return item;

        String name = s.getString("name", "&e" + effectKey);
        meta.setDisplayName(color(name) + (selected ? color(" &a✔") : ""));

        List<String> lore = s.getStringList("lore");
        List<String> builtLore = new ArrayList<>();
        for (String line : lore) {
            // %selected% is substituted before colour translation, so the & codes it inserts are
            // coloured too.
            builtLore.add(color(line.replace("%selected%",
                    selected ? "&aSelected" : "&7Not selected")));
        }
        if (!hasPermission) {
            builtLore.add("");
            builtLore.add(color("&cYou don't have permission for this effect."));
        }
        meta.setLore(builtLore);

        if (selected) {
            // A hidden LURE enchantment gives the selected icon the enchantment glint without
            // showing an enchant line.
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // Zero or a negative value means no custom model data is set.
        int cmd = s.getInt("custom-model-data", 0);
        if (cmd > 0) meta.setCustomModelData(cmd);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildNoneItem(FileConfiguration cfg, String current) {
        // buildInventory already turns null into NONE, but a null current still counts as selected
        // here.
        boolean selected = current == null || current.equalsIgnoreCase("NONE");

        String   materialName = cfg.getString("claim-effects.gui.none-material",
                selected ? "BARRIER" : "GRAY_STAINED_GLASS_PANE");
        Material material = Material.matchMaterial(materialName == null ? "" : materialName);
        // An unmatched name falls back to BARRIER whether or not the item is selected.
        if (material == null) material = Material.BARRIER;

        ItemStack item = new ItemStack(material);
        ItemMeta  meta = item.getItemMeta();
        if (meta == null) return item;

        String name = cfg.getString("claim-effects.gui.none-name", "&7No Effect");
        meta.setDisplayName(color(name) + (selected ? color(" &a✔") : ""));

        List<String> lore      = cfg.getStringList("claim-effects.gui.none-lore");
        List<String> builtLore = new ArrayList<>();
        for (String line : lore) {
            builtLore.add(color(line.replace("%selected%",
                    selected ? "&aSelected" : "&7Not selected")));
        }
        meta.setLore(builtLore);

        if (selected) {
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        item.setItemMeta(meta);
        return item;
    }

    // =========================================================================
    // Events — GUI identified by its InventoryHolder
    // =========================================================================

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Inventory top = event.getView().getTopInventory();
        // The menu is recognised by its holder type, because buildInventory passes this object to
        // createInventory.
        if (top == null || !(top.getHolder() instanceof ClaimEffectGUI)) return;

        // Cancelled before the clicked-inventory checks, so clicks in the player's own inventory,
        // including shift-clicks that would push items into the menu, are blocked too.
        // ignoreCancelled skips clicks that another listener has already cancelled.
        event.setCancelled(true);
        if (event.getClickedInventory() == null) return;
        if (event.getClickedInventory().getType() == InventoryType.PLAYER) return;

        // getSlot is the index within the clicked top inventory, which matches the slots used in
        // buildInventory.
        handleClick(player, event.getSlot());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (top == null || !(top.getHolder() instanceof ClaimEffectGUI)) return;
        // Any drag while this menu is on top is cancelled, even one that touches only the player's
        // inventory.
        event.setCancelled(true);
    }

    /**
     * Resolves a slot in order: the back slot, then the none slot, then the first effect whose
     * slot matches. Clicks on empty slots fall through and change nothing.
     */
    private void handleClick(Player player, int slot) {
        FileConfiguration cfg     = getEffectiveConfig();
        int               size    = sanitizeSize(cfg.getInt("claim-effects.gui.size", 27));

        int backSlot = size - 1;
        if (slot == backSlot) {
            if (graveToggleGUI != null) graveToggleGUI.open(player);
            return;
        }

        int noneSlot = cfg.getInt("claim-effects.gui.none-slot", 22);
        if (slot == noneSlot) {
            // Stored as the literal NONE, which playEffect and buildInventory treat as no effect.
            dataManager.setClaimEffect(player.getUniqueId(), "NONE");
            player.sendMessage(color(plugin.getConfig().getString("messages.claim-effect-none", "&7Claim effect removed.")));
            // Reopening with a freshly built inventory updates the check marks and glint after the
            // change.
            player.openInventory(buildInventory(player));
            return;
        }

        ConfigurationSection effects = cfg.getConfigurationSection("claim-effects.effects");
        if (effects == null) return;

        for (String key : effects.getKeys(false)) {
            ConfigurationSection s = effects.getConfigurationSection(key);
            if (s == null) continue;
            if (s.getInt("slot", -1) != slot) continue;

            String permission = s.getString("permission", "");
            // The permission is checked again on click, because a locked icon can still be
            // clicked.
            if (!permission.isEmpty() && !player.hasPermission(permission)) {
                player.sendMessage(color(plugin.getConfig().getString("messages.no-permission", "&cNo permission.")));
                return;
            }

            // The section key is stored as written in config, not the display name.
            dataManager.setClaimEffect(player.getUniqueId(), key);
            String effectName = color(s.getString("name", key));
            player.sendMessage(color(plugin.getConfig()
                    .getString("messages.claim-effect-selected", "&aSelected: %effect%")
                    .replace("%effect%", effectName)));
            player.openInventory(buildInventory(player));
            return;
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    /**
     * Returns the live config if it has the claim-effects section,
     * otherwise falls back to the JAR's bundled config.yml directly.
     */
    private FileConfiguration getEffectiveConfig() {
        // On each call that falls back, the bundled resource is opened and parsed again and an
        // info line is logged. Effects, size and the enabled flag then come from the bundled file
        // until the live config gains claim-effects.effects. If the read fails, the live config is
        // returned, and its missing section makes callers skip the effects.
        FileConfiguration live = plugin.getConfig();
        // Check if claim-effects.effects exists in the live config
        if (live.isConfigurationSection("claim-effects.effects")) {
            return live;
        }
        // Fall back to bundled JAR config
        InputStream resource = plugin.getResource("config.yml");
        if (resource != null) {
            // The stream from the null check is the one read here; try-with-resources closes it
            // with the reader.
            try (InputStreamReader reader = new InputStreamReader(
                    resource,
                    StandardCharsets.UTF_8)) {
                YamlConfiguration bundled = YamlConfiguration.loadConfiguration(reader);
                plugin.getLogger().info("[ClaimEffects] claim-effects section missing from live config, using bundled defaults.");
                return bundled;
            } catch (Exception e) {
                plugin.getLogger().warning("[ClaimEffects] Failed to load bundled config: " + e.getMessage());
            }
        }
        return live;
    }

    private Particle parseParticle(String name) {
        // Locale.ROOT keeps locale-specific case rules from changing the enum name; an unknown
        // name returns null for the caller to report.
        try { return Particle.valueOf(name.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    private int sanitizeSize(int size) {
        // Clamps to 9..54 and rounds down to a multiple of 9: 5 gives 9, 60 gives 54, 30 gives 27.
        if (size < 9)  return 9;
        if (size > 54) return 54;
        int rem = size % 9;
        return rem == 0 ? size : size - rem;
    }

    private String color(String input) {
        // Translates & colour codes into chat colour codes; null becomes an empty string.
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }

    /**
     * Returns null; the holder only marks this menu for the instanceof checks in the event
     * handlers.
     */
    @Override public Inventory getInventory() { return null; }
}
