/*
 * Guards grave blocks and runs the paid claim flow. Breaking a grave is always cancelled, and
 * explosions have grave blocks, or blocks near graves, taken out of their block lists. A main-hand
 * right-click on a grave is checked in order for world, ownership or admin, claim permission,
 * economy availability, region protection and a one-second per-grave cooldown. The player is then
 * charged a cost based on their claim count, and the items are returned, with overflow dropped at
 * their feet. The claim count is raised, the grave removed, the player's compass invalidated and
 * an optional effect played. The cooldown map is the only state shared between calls.
 */
package me.caldator.mCUGraves.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.caldator.mCUGraves.compass.GraveCompassManager;
import me.caldator.mCUGraves.config.ConfigManager;
import me.caldator.mCUGraves.data.DataManager;
import me.caldator.mCUGraves.economy.EconomyManager;
import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.gui.ClaimEffectGUI;
import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.permission.PermissionManager;
import me.caldator.mCUGraves.protection.HookManager;
import me.caldator.mCUGraves.util.CostUtil;
import me.caldator.mCUGraves.util.LocationKey;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class GraveBreakListener implements Listener {
    private final JavaPlugin plugin;
    private final GraveManager graveManager;
    private final EconomyManager economyManager;
    private final DataManager dataManager;
    private final ConfigManager configManager;
    private final HookManager hookManager;
    private final PermissionManager permissionManager;
    private final GraveCompassManager compassManager;
    private final ClaimEffectGUI claimEffectGUI;
    /**
     * Maps a grave's location to the millisecond time before which further right-clicks on it are
     * ignored; entries are only added or overwritten here.
     */
    private final Map<LocationKey, Long> breakCooldown = new HashMap<>();

    public GraveBreakListener(JavaPlugin plugin, GraveManager graveManager, EconomyManager economyManager, DataManager dataManager, ConfigManager configManager, HookManager hookManager, PermissionManager permissionManager, GraveCompassManager compassManager, ClaimEffectGUI claimEffectGUI) {
        this.plugin = plugin;
        this.graveManager = graveManager;
        this.economyManager = economyManager;
        this.dataManager = dataManager;
        this.configManager = configManager;
        this.hookManager = hookManager;
        this.permissionManager = permissionManager;
        this.compassManager = compassManager;
        this.claimEffectGUI = claimEffectGUI;
    }

    /**
     * ignoreCancelled = false means a grave block is protected even when another plugin already
     * cancelled or un-cancelled the break; claiming happens only through right-click.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onGraveBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!graveManager.isGrave(block)) {
            return;
        }
        event.setCancelled(true);
        event.setDropItems(false);
        event.getPlayer().sendMessage(ChatColor.YELLOW + "Right-click the grave to claim your items.");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onGraveInteract(PlayerInteractEvent event) {
        // A right-click fires one interact event per hand, so only the main hand is handled and
        // one click is one claim attempt.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null || !graveManager.isGrave(block)) {
            return;
        }
        // Cancelling before the checks stops the grave block's own right-click behaviour even when
        // the claim is refused.
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (configManager.isWorldDisabled(player.getWorld().getName())) {
            player.sendMessage(color("messages.grave-disabled-world"));
            return;
        }
        Grave grave = graveManager.getGrave(block);
        if (grave == null) {
            return;
        }

        // Non-owners need admin rights; each permission check accepts either the mcugrave or the
        // economygraves node.
        if (!grave.getOwner().equals(player.getUniqueId()) && !hasPermission(player, "mcugrave.admin", "economygraves.admin")) {
            player.sendMessage(color("messages.grave-protected"));
            return;
        }

        // Owners also need the claim permission.
        if (!hasPermission(player, "mcugrave.claim", "economygraves.claim")) {
            player.sendMessage(color("messages.no-permission"));
            return;
        }

        boolean economyEnabled = plugin.getConfig().getBoolean("economy.enabled", true);
        // Economy is on by default; a missing or unavailable economy blocks the claim rather than
        // making it free.
        if (economyEnabled && (economyManager == null || !economyManager.isAvailable())) {
            player.sendMessage(color("messages.no-economy"));
            return;
        }

        // The last argument is always true here, because everyone who is neither owner nor admin
        // already returned above.
        if (!canBreakHere(player, block.getLocation(), grave.getOwner().equals(player.getUniqueId()) || hasPermission(player, "mcugrave.admin", "economygraves.admin"))) {
            player.sendMessage(color("messages.grave-protected"));
            return;
        }

        long now = System.currentTimeMillis();
        LocationKey key = grave.getLocationKey();
        // Example: a click at 10000 ms stores 11000, and a click on the same grave at 10500 ms is
        // silently ignored. The cooldown starts before payment, so a click that fails for lack of
        // funds also triggers it.
        if (breakCooldown.getOrDefault(key, 0L) > now) {
            return;
        }
        breakCooldown.put(key, now + 1000L);

        // The cost is derived from this player's claim count, so the increment below raises the
        // price of their next claim.
        int claims = dataManager.getClaims(player.getUniqueId());
        double cost = CostUtil.calculate(plugin.getConfig(), claims);
        if (economyEnabled) {
            double balance = economyManager.getBalance(player);
            if (balance < cost) {
                player.sendMessage(color("messages.insufficient-funds")
                        .replace("%cost%", CostUtil.format(cost))
                        .replace("%balance%", CostUtil.format(balance))
                        .replace("%claim_count%", String.valueOf(claims)));
                return;
            }

            // A failed withdrawal is reported like a missing economy, and nothing is returned.
            if (!economyManager.withdraw(player, cost)) {
                player.sendMessage(color("messages.no-economy"));
                return;
            }
        }
        // The clicker is the one charged and counted, so an admin who claims another player's
        // grave pays and gets the increment; items are returned before the grave is removed.
        returnItems(player, grave);
        // The location is captured before removal so the effect can still play at the grave's
        // spot.
        Location graveLocation = block.getLocation();
        dataManager.setClaims(player.getUniqueId(), claims + 1);
        graveManager.removeGraveInstance(grave, true);
        compassManager.invalidateForPlayer(player, grave.getId(), GraveCompassManager.InvalidReason.CLAIMED);

        if (claimEffectGUI != null) {
            claimEffectGUI.playEffect(player, graveLocation);
        }

        // The balance shown is read again after the withdrawal; with economy off, no cost is taken
        // and a separate message is sent.
        if (economyEnabled) {
            player.sendMessage(color("messages.claim-success")
                    .replace("%cost%", CostUtil.format(cost))
                    .replace("%balance%", CostUtil.format(economyManager.getBalance(player)))
                    .replace("%claim_count%", String.valueOf(claims + 1)));
        } else {
            player.sendMessage(color("messages.economy-disabled"));
        }
    }
    
    /**
     * Already cancelled explosions are skipped. A radius of zero or less protects only the grave
     * blocks themselves, while a positive radius protects every block isNearGrave accepts. The
     * block list is iterated over a copy, and the matches are removed afterwards, so the explosion
     * goes ahead without them.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        if (!plugin.getConfig().getBoolean("grave-protection.explosion-protection", true)) {
            return;
        }
        double radius = plugin.getConfig().getDouble("grave-protection.protection-radius", 0.0);
        List<Block> toRemove = new ArrayList<>();
        for (Block block : new ArrayList<>(event.blockList())) {
            boolean protect;
            if (radius <= 0.0) {
                protect = graveManager.isGraveBlock(block.getLocation());
            } else {
                protect = graveManager.isNearGrave(block.getLocation(), radius);
            }
            if (protect) {
                toRemove.add(block);
                // Events without an entity are logged under a fixed label.
                String src = event.getEntity() != null ? event.getEntity().getType().toString() : "BLOCK_EXPLOSION";
                plugin.getLogger().info("[GraveProtection] Prevented explosion from " + src + " destroying block at " + block.getLocation().toString());
            }
        }
        if (!toRemove.isEmpty()) {
            event.blockList().removeAll(toRemove);
        }
    }

    /**
     * Same filtering for explosions caused by blocks rather than entities.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        if (!plugin.getConfig().getBoolean("grave-protection.explosion-protection", true)) {
            return;
        }
        double radius = plugin.getConfig().getDouble("grave-protection.protection-radius", 0.0);
        List<Block> toRemove = new ArrayList<>();
        for (Block block : new ArrayList<>(event.blockList())) {
            boolean protect;
            if (radius <= 0.0) {
                protect = graveManager.isGraveBlock(block.getLocation());
            } else {
                protect = graveManager.isNearGrave(block.getLocation(), radius);
            }
            if (protect) {
                toRemove.add(block);
                plugin.getLogger().info("[GraveProtection] Prevented block explosion destroying block at " + block.getLocation().toString());
            }
        }
        if (!toRemove.isEmpty()) {
            event.blockList().removeAll(toRemove);
        }
    }

    /**
     * Items go back to their saved slot when it is free, otherwise to any free space, and whatever
     * does not fit is dropped at the player's feet with one message.
     */
    private void returnItems(Player player, Grave grave) {
        PlayerInventory inv = player.getInventory();
        List<ItemStack> overflow = new ArrayList<>();
        ItemStack[] graveContents = cloneItems(grave.getContents());
        int storageSize = inv.getStorageContents().length;
        // A contents array longer than the storage area is taken to already cover the armor and
        // offhand slots, so the separate armor and offhand arrays are skipped to avoid giving them
        // out twice.
        boolean contentsIncludesArmor = graveContents != null && graveContents.length > storageSize;
        if (graveContents != null) {
            for (int slot = 0; slot < graveContents.length; slot++) {
                ItemStack item = graveContents[slot];
                if (item == null || item.getType().isAir()) {
                    continue;
                }
                // Example: a sword saved in slot 3 goes straight back to slot 3 if it is empty; if
                // slot 3 is taken, addItem places it elsewhere and any leftover goes to overflow.
                if (slot < inv.getSize() && inv.getItem(slot) == null) {
                    inv.setItem(slot, item);
                } else {
                    Map<Integer, ItemStack> leftover = inv.addItem(item);
                    if (!leftover.isEmpty()) {
                        overflow.addAll(leftover.values());
                    }
                }
            }
        }
        if (!contentsIncludesArmor) {
            ItemStack[] armor = cloneItems(grave.getArmor());
            if (armor != null) {
                for (int i = 0; i < armor.length; i++) {
                    ItemStack piece = armor[i];
                    if (piece == null || piece.getType().isAir()) {
                        continue;
                    }
                    // Armor index i matches the order of getArmorContents; an occupied slot is
                    // never replaced, so the saved piece overflows instead.
                    ItemStack existing = inv.getArmorContents()[i];
                    if (existing == null || existing.getType().isAir()) {
                        // The whole armor array is read, changed in one slot and written back,
                        // because setArmorContents takes the full array.
                        ItemStack[] current = inv.getArmorContents();
                        current[i] = piece;
                        inv.setArmorContents(current);
                    } else {
                        overflow.add(piece);
                    }
                }
            }
            ItemStack offhand = grave.getOffhand();
            if (offhand != null && !offhand.getType().isAir()) {
                ItemStack existing = inv.getItemInOffHand();
                if (existing == null || existing.getType().isAir()) {
                    inv.setItemInOffHand(offhand.clone());
                } else {
                    overflow.add(offhand.clone());
                }
            }
        }
        if (!overflow.isEmpty()) {
            Location dropLocation = player.getLocation();
            for (ItemStack drop : overflow) {
                player.getWorld().dropItemNaturally(dropLocation, drop);
            }
            String overflowMsg = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.inventory-full", "&eYour inventory was full. Extra items were dropped at your feet."));
            player.sendMessage(overflowMsg);
        }
    }

    /**
     * Null stays null here, and the callers check for that.
     */
    private ItemStack[] cloneItems(ItemStack[] items) {
        if (items == null) {
            return null;
        }
        ItemStack[] clone = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            clone[i] = items[i] == null ? null : items[i].clone();
        }
        return clone;
    }

    private String color(String path) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, ""));
    }

    /**
     * Allowed when protection is off, no hook is enabled, no hook has an opinion, or building is
     * permitted. Otherwise only owners or admins pass, and only when both owner options, which
     * default to true, are enabled.
     */
    private boolean canBreakHere(Player player, Location location, boolean ownerOrAdmin) {
        if (!plugin.getConfig().getBoolean("protection.enabled", true)) {
            return true;
        }
        if (!hookManager.isEnabled()) {
            return true;
        }
        boolean allowOwner = plugin.getConfig().getBoolean("protection.allow-owner-break-inside-claims", true);
        boolean bypass = plugin.getConfig().getBoolean("protection.bypass-protection-for-owner", true);
        Boolean canBuild = hookManager.canBuild(player, location);
        if (canBuild == null) {
            return true;
        }
        if (canBuild) {
            return true;
        }
        return ownerOrAdmin && allowOwner && bypass;
    }

    /**
     * Either the primary or the legacy node is enough.
     */
    private boolean hasPermission(Player player, String primary, String legacy) {
        return permissionManager.hasPermission(player, primary) || permissionManager.hasPermission(player, legacy);
    }
}
