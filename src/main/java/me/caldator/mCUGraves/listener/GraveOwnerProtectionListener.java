/*
 * Makes a player invulnerable while they stand within a configured radius of one of their own
 * active graves, and while so protected stops them from hurting others, launching projectiles or
 * right-click using a listed set of items. Move and teleport events pass the player's new position
 * to updateProtection. That method compares the zone test from isOwnerNearGrave with membership in
 * protectedPlayers and flips the invulnerable flag only on entering or leaving. The combat and
 * item handlers read only that set, so their view changes only on a block-changing move or a
 * teleport. Quitting, turning the config switch off, or clearAllProtection removes entries and
 * clears the flag.
 */
package me.caldator.mCUGraves.listener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.model.Grave;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class GraveOwnerProtectionListener implements Listener {

    private final JavaPlugin plugin;
    private final GraveManager graveManager;
    /**
     * UUIDs of players whose invulnerable flag this listener has set; the combat and item checks
     * read nothing else, so the set must stay in step with the flag.
     */
    private final Set<UUID> protectedPlayers = new HashSet<>();

    /**
     * Right-click use of these materials is refused to protected players, matched by exact
     * Material in onPlayerInteract; any material not in this set is allowed.
     */
    private static final Set<Material> HARMFUL_USE_ITEMS = Set.of(
            Material.TNT,
            Material.FLINT_AND_STEEL,
            Material.FIRE_CHARGE,
            Material.SPLASH_POTION,
            Material.LINGERING_POTION,
            Material.RESPAWN_ANCHOR,
            Material.END_CRYSTAL,
            Material.LEVER,
            Material.STONE_BUTTON,
            Material.OAK_BUTTON,
            Material.SPRUCE_BUTTON,
            Material.BIRCH_BUTTON,
            Material.JUNGLE_BUTTON,
            Material.ACACIA_BUTTON,
            Material.DARK_OAK_BUTTON,
            Material.MANGROVE_BUTTON,
            Material.CHERRY_BUTTON,
            Material.BAMBOO_BUTTON,
            Material.CRIMSON_BUTTON,
            Material.WARPED_BUTTON,
            Material.POLISHED_BLACKSTONE_BUTTON,
            Material.REDSTONE,
            Material.REDSTONE_TORCH,
            Material.REPEATER,
            Material.COMPARATOR,
            Material.REDSTONE_LAMP,
            Material.DISPENSER,
            Material.DROPPER,
            Material.PISTON,
            Material.STICKY_PISTON,
            Material.TNT_MINECART,
            Material.DETECTOR_RAIL,
            Material.POWERED_RAIL,
            Material.ACTIVATOR_RAIL,
            Material.DAYLIGHT_DETECTOR,
            Material.TRIPWIRE_HOOK,
            Material.LIGHTNING_ROD
    );

    public GraveOwnerProtectionListener(JavaPlugin plugin, GraveManager graveManager) {
        this.plugin = plugin;
        this.graveManager = graveManager;
    }

    /**
     * Runs at MONITOR and also for cancelled moves so the state follows every reported move; with
     * the feature switched off, any protection the mover holds is dropped instead of testing the
     * zone.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!isEnabled()) {
            clearProtection(event.getPlayer());
            return;
        }
        Location from = event.getFrom();
        Location to = event.getTo();
        // Moves within one block, such as turning the head, are skipped, so the grave lookup and
        // distance checks run only when a block coordinate changes.
        if (from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) {
            return;
        }
        // The player still stands where he came from while this event runs, so the zone is checked
        // at the destination.
        updateProtection(event.getPlayer(), to);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        if (!isEnabled()) {
            clearProtection(event.getPlayer());
            return;
        }
        // Delayed one tick so getLocation returns the position after the teleport has been applied
        // rather than the origin.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> updateProtection(event.getPlayer(), event.getPlayer().getLocation()), 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        clearProtection(event.getPlayer());
    }

    /**
     * Acts only on transitions: entering adds the UUID and sets invulnerable, leaving removes it
     * and clears the flag; staying in or staying out changes nothing, so repeated calls leave the
     * state as it is.
     */
    private void updateProtection(Player player, Location location) {
        boolean nowInZone = isOwnerNearGrave(player, location);
        boolean wasInZone = protectedPlayers.contains(player.getUniqueId());
        if (nowInZone && !wasInZone) {
            protectedPlayers.add(player.getUniqueId());
            player.setInvulnerable(true);
        } else if (!nowInZone && wasInZone) {
            protectedPlayers.remove(player.getUniqueId());
            player.setInvulnerable(false);
        }
    }

    /**
     * Called when the plugin is disabled. The invulnerable flag is saved with the player while the
     * set is not, so protection left in place would never be taken away again.
     */
    public void clearAllProtection() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            clearProtection(player);
        }
    }

    /**
     * The flag is cleared only when remove returns true, that is when this listener had set it; a
     * player made invulnerable some other way keeps the flag.
     */
    private void clearProtection(Player player) {
        if (protectedPlayers.remove(player.getUniqueId())) {
            player.setInvulnerable(false);
        }
    }

    /**
     * Cancels damage dealt by a protected player, either directly or through a projectile they
     * shot, and tells the attacker why; only the attacker's protection is checked, not the
     * victim's.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!isEnabled()) {
            return;
        }

        if (event.getDamager() instanceof Player attacker) {
            if (isOwnerProtected(attacker)) {
                attacker.sendMessage("§7You cannot deal damage while inside your grave's protection zone.");
                event.setCancelled(true);
                return;
            }
        }

        if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player shooter) {
            if (isOwnerProtected(shooter)) {
                shooter.sendMessage("§7You cannot deal damage while inside your grave's protection zone.");
                event.setCancelled(true);
            }
        }
    }

    /**
     * Cancelling at launch means no projectile from a protected shooter is ever in flight.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!isEnabled()) {
            return;
        }
        if (event.getEntity().getShooter() instanceof Player shooter) {
            if (isOwnerProtected(shooter)) {
                shooter.sendMessage("§7You cannot launch projectiles while inside your grave's protection zone.");
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onRiptide(PlayerRiptideEvent event) {
        if (!isEnabled()) {
            return;
        }
        if (isOwnerProtected(event.getPlayer())) {
            event.getPlayer().sendMessage("§7You cannot use Riptide while inside your grave's protection zone.");
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!isEnabled()) {
            return;
        }
        // Only right-clicks are checked; left-clicks and physical actions such as stepping on a
        // pressure plate pass.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        // An empty hand gives a null item or AIR, neither of which is in the blocked set.
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        if (!HARMFUL_USE_ITEMS.contains(item.getType())) {
            return;
        }
        Player player = event.getPlayer();
        if (isOwnerProtected(player)) {
            player.sendMessage("§7You cannot use that item while inside your grave's protection zone.");
            event.setCancelled(true);
        }
    }

    /**
     * Read on every event rather than cached, so a reloaded config takes effect at once; a missing
     * key counts as enabled.
     */
    private boolean isEnabled() {
        return plugin.getConfig().getBoolean("grave-protection.owner-invulnerability", true);
    }

    private boolean isOwnerProtected(Player player) {
        return protectedPlayers.contains(player.getUniqueId());
    }

    private boolean isOwnerNearGrave(Player player, Location playerLoc) {
        double radius = plugin.getConfig().getDouble("grave-protection.protection-radius", 3.0);
        List<Grave> ownedGraves = graveManager.getActiveGravesForPlayer(player.getUniqueId());
        if (ownedGraves.isEmpty()) {
            return false;
        }

        for (Grave grave : ownedGraves) {
            Location graveLoc = grave.toLocation();
            // A grave whose world is not loaded has a null world and is skipped, as is a grave in
            // another world, because Location.distance throws for locations in different worlds.
            if (graveLoc.getWorld() == null || !graveLoc.getWorld().equals(playerLoc.getWorld())) {
                continue;
            }
            // A non-positive radius falls back to one block
            double threshold = radius <= 0.0 ? 1.0 : radius;
            if (graveLoc.distance(playerLoc) <= threshold) {
                return true;
            }
        }
        return false;
    }
}
