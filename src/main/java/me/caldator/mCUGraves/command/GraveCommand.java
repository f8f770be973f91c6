/*
 * Handles the grave command by dispatching on the first argument, lowercased so subcommands match
 * regardless of case. Each branch checks its conditions in order: player-only, then config
 * switches and permissions, and some branches skip some of these. It then hands the work to the
 * toggle GUI, shop GUI, grave manager, data manager or CostUtil. Permission checks pair a current
 * node with a legacy one, and chat text comes from config paths with '&' colour codes translated.
 * Tab completion offers the same subcommands, filtered by the same permission pairs and by the
 * typed prefix.
 */
package me.caldator.mCUGraves.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.caldator.mCUGraves.config.ConfigManager;
import me.caldator.mCUGraves.data.DataManager;
import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.gui.GraveToggleGUI;
import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.permission.PermissionManager;
import me.caldator.mCUGraves.shop.ShopGUI;
import me.caldator.mCUGraves.util.CostUtil;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class GraveCommand implements CommandExecutor, TabCompleter {
    private final JavaPlugin plugin;
    private final DataManager dataManager;
    private final GraveManager graveManager;
    private final ConfigManager configManager;
    private final PermissionManager permissionManager;
    /**
     * May be null; the shop branch treats null exactly like economy being switched off.
     */
    private final ShopGUI shopGUI;
    private final GraveToggleGUI graveToggleGUI;

    public GraveCommand(
            JavaPlugin plugin,
            DataManager dataManager,
            GraveManager graveManager,
            ConfigManager configManager,
            PermissionManager permissionManager,
            ShopGUI shopGUI,
            GraveToggleGUI graveToggleGUI
    ) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.graveManager = graveManager;
        this.configManager = configManager;
        this.permissionManager = permissionManager;
        this.shopGUI = shopGUI;
        this.graveToggleGUI = graveToggleGUI;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command behaves like "toggle" and opens the settings GUI for a
        // player with toggle permission.
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            if (!hasPermission(sender, "mcugrave.toggle", "economygraves.toggle")) {
                sender.sendMessage(color("messages.no-permission"));
                return true;
            }
            graveToggleGUI.open(player);
            return true;
        }

        String sub = args[0].toLowerCase();
        if (sub.equals("toggle")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            if (!hasPermission(sender, "mcugrave.toggle", "economygraves.toggle")) {
                sender.sendMessage(color("messages.no-permission"));
                return true;
            }
            graveToggleGUI.open(player);
            return true;
        }

        if (sub.equals("shop")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            if (!hasPermission(sender, "mcugrave.shop", "economygraves.shop")) {
                sender.sendMessage(color("messages.no-permission"));
                return true;
            }
            // economy.enabled counts as true when the key is absent, so only an explicit false
            // disables the shop.
            if (!plugin.getConfig().getBoolean("economy.enabled", true) || shopGUI == null) {
                sender.sendMessage(color("messages.economy-disabled"));
                return true;
            }
            shopGUI.open(player);
            return true;
        }

        if (sub.equals("reload")) {
            if (!hasPermission(sender, "mcugrave.reload", "economygraves.reload")) {
                sender.sendMessage(color("messages.no-permission"));
                return true;
            }
            // Config is reloaded before holograms are refreshed, so the refresh sees the newly
            // loaded values.
            configManager.reload();
            graveManager.refreshHolograms();
            sender.sendMessage(color("messages.reload"));
            return true;
        }

        // No permission check here; any player may query their own cost.
        if (sub.equals("cost")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            // The stored claim count for this player drives both the cost and the displayed
            // numbers.
            int claims = dataManager.getClaims(player.getUniqueId());
            double cost = CostUtil.calculate(plugin.getConfig(), claims);
            // Both %claim_count% and %death_count% receive the same claim count, so a message
            // template may use either placeholder.
            sender.sendMessage(color("messages.grave-cost")
                    .replace("%claim_count%", String.valueOf(claims))
                    .replace("%death_count%", String.valueOf(claims))
                    .replace("%cost%", CostUtil.format(cost)));
            return true;
        }

        // Sends a header with the grave count, then one gray line per grave showing owner name and
        // location key; an empty list yields only the header.
        if (sub.equals("list")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            List<Grave> graves = graveManager.getGraves(player.getUniqueId());
            sender.sendMessage(color("messages.grave-list").replace("%count%", String.valueOf(graves.size())));
            for (Grave grave : graves) {
                sender.sendMessage(ChatColor.GRAY + "- " + grave.getOwnerName() + " @ " + grave.getLocationKey().toString());
            }
            return true;
        }

        if (sub.equals("tp")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            // grave-tp.enabled defaults to false, and it is checked before permission, so the
            // disabled message is shown even to players without tp permission.
            if (!plugin.getConfig().getBoolean("grave-tp.enabled", false)) {
                sender.sendMessage(color("messages.grave-tp-disabled"));
                return true;
            }
            if (!hasPermission(sender, "mcugrave.tp", "economygraves.tp")) {
                sender.sendMessage(color("messages.no-permission"));
                return true;
            }

            List<Grave> graves = graveManager.getGraves(player.getUniqueId());
            if (graves.isEmpty()) {
                sender.sendMessage(color("messages.grave-not-found"));
                return true;
            }

            Grave target = null;
            // With an id argument, a grave matches on the whole UUID string ignoring case, or when
            // its UUID string starts with the lowercased argument. UUID strings are lowercase, so
            // "3F2A9C1B" still matches a grave whose id begins with "3f2a9c1b". If several graves
            // share the prefix, the first one in getGraves order is taken.
            if (args.length >= 2) {
                // Accept either the full grave id or a prefix of it
                String idArg = args[1];
                for (Grave g : graves) {
                    String fullId = g.getId().toString();
                    if (fullId.equalsIgnoreCase(idArg) || fullId.startsWith(idArg.toLowerCase())) {
                        target = g;
                        break;
                    }
                }
                if (target == null) {
                    sender.sendMessage(color("messages.grave-tp-not-found"));
                    return true;
                }
            } else if (graves.size() == 1) {
                target = graves.get(0);
            } else {
                // Several graves and no id: list them instead of teleporting, so the player can
                // rerun the command with one of the short ids.
                sender.sendMessage(color("messages.grave-tp-list-header"));
                for (Grave g : graves) {
                    Location loc = g.toLocation();
                    // The first eight characters of the UUID string, the same short form that tab
                    // completion offers for tp.
                    String shortId = g.getId().toString().substring(0, 8);
                    // When the location has no world, the raw location key is printed instead of
                    // world name and block coordinates.
                    String locStr = loc.getWorld() != null
                            ? loc.getWorld().getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ()
                            : g.getLocationKey().toString();
                    sender.sendMessage(ChatColor.YELLOW + shortId + ChatColor.GRAY + " - " + locStr);
                }
                return true;
            }

            // Adding 0.5 on X and Z puts the player in the centre of the grave's block column
            // rather than on its corner.
            Location dest = target.toLocation().add(0.5, 0, 0.5);
            player.teleport(dest);
            sender.sendMessage(color("messages.grave-tp-success"));
            return true;
        }

        if (sub.equals("help")) {
            sendHelp(sender);
            return true;
        }

        // Admin only; removes every grave and reports how many were removed.
        if (sub.equals("clear")) {
            if (!hasPermission(sender, "mcugrave.admin", "economygraves.admin")) {
                sender.sendMessage(color("messages.no-permission"));
                return true;
            }
            int removed = graveManager.clearAllGraves();
            sender.sendMessage(color("messages.grave-clear").replace("%count%", String.valueOf(removed)));
            return true;
        }

        // Admin only; reports the number of orphan holograms the grave manager removed.
        if (sub.equals("cleanup")) {
            if (!hasPermission(sender, "mcugrave.admin", "economygraves.admin")) {
                sender.sendMessage(color("messages.no-permission"));
                return true;
            }
            int removed = graveManager.cleanupOrphanHolograms();
            sender.sendMessage(color("messages.grave-cleanup").replace("%count%", String.valueOf(removed)));
            return true;
        }

        // Returning false for an unknown subcommand makes Bukkit send the command's usage text.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Starts from the fixed subcommand list, adds "tp" only when teleporting is enabled and
        // permitted, and removes each entry whose permission pair the sender lacks. It then keeps
        // only entries starting with the typed text; "cost" and "list" survive every permission
        // filter, and "help" is never offered.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(Arrays.asList(
                    "reload", "cost", "list", "cleanup", "clear", "shop", "toggle"
            ));
            if (plugin.getConfig().getBoolean("grave-tp.enabled", false)
                    && hasPermission(sender, "mcugrave.tp", "economygraves.tp")) {
                subs.add("tp");
            }
            if (!hasPermission(sender, "mcugrave.reload", "economygraves.reload")) {
                subs.remove("reload");
            }
            if (!hasPermission(sender, "mcugrave.admin", "economygraves.admin")) {
                subs.remove("cleanup");
                subs.remove("clear");
            }
            if (!hasPermission(sender, "mcugrave.shop", "economygraves.shop")) {
                subs.remove("shop");
            }
            if (!hasPermission(sender, "mcugrave.toggle", "economygraves.toggle")) {
                subs.remove("toggle");
            }
            String prefix = args[0].toLowerCase();
            subs.removeIf(s -> !s.startsWith(prefix));
            return subs;
        }
        // For "tp <id>", offers the eight-character short ids of the player's own graves that
        // start with what has been typed so far.
        if (args.length == 2 && args[0].equalsIgnoreCase("tp") && sender instanceof Player player) {
            List<String> ids = new ArrayList<>();
            for (Grave g : graveManager.getGraves(player.getUniqueId())) {
                ids.add(g.getId().toString().substring(0, 8));
            }
            String prefix = args[1].toLowerCase();
            ids.removeIf(id -> !id.startsWith(prefix));
            return ids;
        }
        return Collections.emptyList();
    }

    /**
     * The toggle, cost and list lines are always sent; shop, reload and admin lines appear only
     * when the sender holds the matching permission pair.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "MCUGraves commands:");
        sender.sendMessage(ChatColor.YELLOW + "/grave toggle" + ChatColor.GRAY + " - open grave settings");
        sender.sendMessage(ChatColor.YELLOW + "/grave cost" + ChatColor.GRAY + " - show claim cost");
        sender.sendMessage(ChatColor.YELLOW + "/grave list" + ChatColor.GRAY + " - list active graves");
        if (hasPermission(sender, "mcugrave.shop", "economygraves.shop")) {
            sender.sendMessage(ChatColor.YELLOW + "/grave shop" + ChatColor.GRAY + " - open grave shop");
        }
        if (hasPermission(sender, "mcugrave.reload", "economygraves.reload")) {
            sender.sendMessage(ChatColor.YELLOW + "/grave reload" + ChatColor.GRAY + " - reload config");
        }
        if (hasPermission(sender, "mcugrave.admin", "economygraves.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/grave cleanup" + ChatColor.GRAY + " - remove orphan holograms");
            sender.sendMessage(ChatColor.YELLOW + "/grave clear" + ChatColor.GRAY + " - remove all graves");
        }
    }

    /**
     * Access is granted if either the current node or the legacy economygraves node passes the
     * PermissionManager check.
     */
    private boolean hasPermission(CommandSender sender, String primary, String legacy) {
        return permissionManager.hasPermission(sender, primary)
                || permissionManager.hasPermission(sender, legacy);
    }

    /**
     * A missing config path gives an empty string, so the sender receives a blank line rather than
     * an error; '&' codes become Minecraft colour codes.
     */
    private String color(String path) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, ""));
    }
}
