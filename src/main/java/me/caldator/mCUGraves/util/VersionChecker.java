/*
 * Asks a remote endpoint for the plugin's latest version and tells the console and permitted
 * players when it differs from the running one. checkAsync fetches and parses the response on a
 * scheduler worker thread. It stores the result in two volatile fields and hands the console
 * banner back to the main thread. onAdminJoin fires only once this object is registered as a
 * listener; it reads those fields and shows a chat banner to players holding mcugrave.admin. Joins
 * produce nothing until a check has finished with a differing version.
 */
package me.caldator.mCUGraves.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Checks for new plugin versions against a remote version file.
 *
 * <p>Runs asynchronously. If the remote version differs from the current one:
 * <ul>
 *   <li>Prints a formatted console banner</li>
 *   <li>Notifies {@code mcugrave.admin} players on join</li>
 * </ul>
 */
public class VersionChecker implements Listener {

    private static final String VERSION_URL =
            "https://updates.example/mcugraves/version.json";

    /** A JVM system property that points the check at another address, e.g. a server on this machine. */
    private static final String VERSION_URL_PROPERTY = "mcugraves.version-url";

    private static final String SPIGOT_URL = "https://plugins.example/mcugraves/";

    private final JavaPlugin plugin;
    private final String currentVersion;

    // Written by the asynchronous check and read on the main thread when an admin joins.
    private volatile String latestVersion   = null;
    private volatile boolean updateAvailable = false;

    /**
     * Takes the running version from the plugin description, so the comparison uses the same
     * string the server reports for the plugin.
     */
    public VersionChecker(JavaPlugin plugin) {
        this.plugin         = plugin;
        this.currentVersion = plugin.getDescription().getVersion();
    }

    // -------------------------------------------------------------------------
    // Check entry point
    // -------------------------------------------------------------------------

    public void checkAsync() {
        // The HTTP round trip runs off the main thread so a slow or unreachable endpoint cannot
        // stall the server; connecting and reading each give up after five seconds.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(VERSION_URL_PROPERTY, VERSION_URL)).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", "MCUGraves-VersionChecker");

                // Any status other than 200, redirects included, ends the check and leaves
                // updateAvailable false.
                if (conn.getResponseCode() != 200) {
                    plugin.getLogger().warning("[VersionChecker] Could not reach version endpoint (HTTP " + conn.getResponseCode() + ")");
                    return;
                }

                StringBuilder sb = new StringBuilder();
                // Each line is trimmed and joined without separators, so a pretty-printed file
                // collapses into one string before searching.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) sb.append(line.trim());
                }

                String json  = sb.toString();
                // A minimal scan rather than a JSON parser: it finds the "version" key, then the
                // colon after it, then the next pair of quotes. For {"version":"1.2.0"} the key
                // starts at 1, the colon is at 10, the quotes are at 11 and 17, and the substring
                // between them is 1.2.0.
                int start    = json.indexOf("\"version\"");
                if (start == -1) {
                    plugin.getLogger().warning("[VersionChecker] Unexpected version.json format.");
                    return;
                }
                int colon  = json.indexOf(':', start);
                int q1     = json.indexOf('"', colon + 1);
                int q2     = json.indexOf('"', q1 + 1);
                if (q1 == -1 || q2 == -1) {
                    plugin.getLogger().warning("[VersionChecker] Could not parse version from version.json.");
                    return;
                }

                latestVersion = json.substring(q1 + 1, q2);

                // Any difference other than letter case counts as an update, so a remote version
                // older than the running one is also reported.
                if (!latestVersion.equalsIgnoreCase(currentVersion)) {
                    // The flag is set before the banner is queued, so joins from this point on
                    // already see it.
                    updateAvailable = true;
                    // Console banner is printed on the main thread
                    Bukkit.getScheduler().runTask(plugin, this::notifyConsole);
                }

            } catch (Exception e) {
                // Catches a bad address in the property, timeouts and read failures; the flag
                // keeps its previous value.
                plugin.getLogger().warning("[VersionChecker] Failed to check for updates: " + e.getMessage());
            }
        });
    }

    // -------------------------------------------------------------------------
    // Console notification
    // -------------------------------------------------------------------------

    private void notifyConsole() {
        String gold   = ChatColor.GOLD.toString();
        String red    = ChatColor.RED.toString();
        String yellow = ChatColor.YELLOW.toString();
        String reset  = ChatColor.RESET.toString();

        plugin.getLogger().warning(gold + "================================================" + reset);
        plugin.getLogger().warning(gold + " [MCUGraves] A new version is available!"         + reset);
        plugin.getLogger().warning(yellow + " Current version : " + red + currentVersion + reset);
        plugin.getLogger().warning(yellow + " Latest version  : " + gold + latestVersion + reset);
        plugin.getLogger().warning(yellow + " Download        : " + SPIGOT_URL + reset);
        plugin.getLogger().warning(gold + "================================================" + reset);
    }

    // -------------------------------------------------------------------------
    // In-game notification for mcugrave.admin on join
    // -------------------------------------------------------------------------

    @EventHandler
    public void onAdminJoin(PlayerJoinEvent event) {
        // Returns early while no check has found a differing version, including before the first
        // check finishes.
        if (!updateAvailable) return;

        Player player = event.getPlayer();
        if (!player.hasPermission("mcugrave.admin")) return;

        // Sent after a short delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player object is captured at join time, and these lines are sent forty ticks
            // later.
            player.sendMessage(ChatColor.GOLD   + "================================================");
            player.sendMessage(ChatColor.GOLD   + " [MCUGraves] " + ChatColor.YELLOW + "A new version is available!");
            player.sendMessage(ChatColor.YELLOW + " Your version  : " + ChatColor.RED   + currentVersion);
            player.sendMessage(ChatColor.YELLOW + " Latest version: " + ChatColor.GREEN + latestVersion);
            player.sendMessage(ChatColor.YELLOW + " Download at   : " + ChatColor.AQUA  + SPIGOT_URL);
            player.sendMessage(ChatColor.GOLD   + "================================================");
        }, 40L); // 2 seconds after join
    }
}
