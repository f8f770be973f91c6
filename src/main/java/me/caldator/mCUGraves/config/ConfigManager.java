package me.caldator.mCUGraves.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads, validates, and runs forward-migration on {@code config.yml}.
 *
 * <h3>Migration strategy</h3>
 * When the config is loaded or reloaded with an older {@code config.yml} in
 * place, only the keys absent from the on-disk file are written back.
 * <strong>Existing values are never touched.</strong> The
 * {@code config-version} stamp is then updated to {@link #LATEST_CONFIG_VERSION}
 * in a single disk write.
 */
public final class ConfigManager {

    /**
     * Must match the {@code config-version} value in the bundled
     * {@code config.yml}.
     */
    private static final int LATEST_CONFIG_VERSION = 21;

    private final JavaPlugin plugin;
    private final Logger     log;
    private File             configFile;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.log    = plugin.getLogger();
    }

    // =========================================================================
    // Public API
    // =========================================================================

    /**
     * Loads the configuration from disk.
     *
     * <ul>
     *   <li>If {@code config.yml} does <em>not</em> exist yet, the bundled
     *       default is copied to disk (first install — no migration needed).</li>
     *   <li>If it <em>does</em> exist, it is merged with any new keys found in
     *       the bundled defaults that are absent from the on-disk copy, without
     *       touching existing values, and the version stamp is updated.</li>
     * </ul>
     */
    public void load() {
        // The path is resolved on every load, so a changed data folder is picked up.
        configFile = new File(plugin.getDataFolder(), "config.yml");

        // On first install there is nothing to migrate, because the bundled file is expected to
        // carry the latest version stamp already.
        if (!configFile.exists()) {
            // First install: simply extract the bundled default.
            plugin.saveDefaultConfig();
            // This makes the in-memory config reflect the file that was just extracted.
            plugin.reloadConfig();
            log.info("[Config] First install — default config.yml created (v" + LATEST_CONFIG_VERSION + ").");
            return;
        }

        // Reload the in-memory copy from disk so we always work with fresh data.
        plugin.reloadConfig();
        // Migration must run after the reload so it compares the stamp read from disk, not a stale
        // in-memory value.
        runMigrationIfNeeded();
    }

    /**
     * Re-reads {@code config.yml} from disk into memory and runs the migration
     * check (adds any newly-added keys from the bundled defaults, updates the
     * version stamp).
     *
     * <p>Existing values that the operator has customised are <em>never</em>
     * overwritten.</p>
     */
    public void reload() {
        // Unlike load(), this skips the first-install branch and goes straight to the version
        // check.
        plugin.reloadConfig();
        runMigrationIfNeeded();
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    /**
     * Returns {@code true} if the given world name is listed in
     * {@code disabled-worlds} in the config. The check is case-insensitive.
     *
     * @param worldName the name of the {@link org.bukkit.World} to test
     * @return {@code true} when graves should not be created in this world
     */
    public boolean isWorldDisabled(String worldName) {
        // A null world name is never treated as disabled.
        if (worldName == null) return false;
        // A missing or empty disabled-worlds list means no world is disabled.
        for (String disabled : plugin.getConfig().getStringList("disabled-worlds")) {
            if (worldName.equalsIgnoreCase(disabled)) return true;
        }
        return false;
    }

    /**
     * Returns the {@link Material} configured for {@code grave-block}.
     * Falls back to {@link Material#BARREL} if the configured value is absent,
     * unrecognised, or not a block.
     */
    public Material getGraveBlock() {
        // An absent key yields "BARREL". Material.matchMaterial also accepts lower-case names and
        // a "minecraft:" prefix, for example "chest" or "minecraft:chest".
        String raw = plugin.getConfig().getString("grave-block", "BARREL");
        Material mat = Material.matchMaterial(raw);
        // isBlock() rejects item-only materials that cannot be placed as a grave.
        if (mat != null && mat.isBlock()) {
            return mat;
        }
        // The warning is logged on every call while the value stays invalid.
        log.warning("[Config] Invalid grave-block '" + raw + "' — falling back to BARREL.");
        return Material.BARREL;
    }

    // =========================================================================
    // Migration logic
    // =========================================================================

    /**
     * Compares the {@code config-version} stamp in the on-disk {@code config.yml}
     * against {@link #LATEST_CONFIG_VERSION}. If the disk version is older, walks
     * every key in the bundled defaults and injects any key that is
     * <em>missing</em> from the live config. Existing values are left untouched.
     * Afterwards, the version stamp is updated so the migration check is skipped
     * on subsequent startups.
     */
    private void runMigrationIfNeeded() {
        // A config without a stamp reads as version 0, so it always migrates.
        int diskVersion = plugin.getConfig().getInt("config-version", 0);

        // A stamp newer than LATEST_CONFIG_VERSION is also left alone, so no migration runs and
        // nothing is rewritten.
        if (diskVersion >= LATEST_CONFIG_VERSION) {
            log.info("[Config] Config is up to date (v" + diskVersion + ").");
            return;
        }

        log.info("[Config] Detected outdated config (disk v" + diskVersion
                + " → latest v" + LATEST_CONFIG_VERSION + "). Running migration…");

        YamlConfiguration defaults = loadBundledDefaults();
        // The stamp is not bumped here, so migration is retried on the next load or reload.
        if (defaults == null) {
            log.warning("[Config] Cannot load bundled defaults — migration skipped.");
            return;
        }

        FileConfiguration live = plugin.getConfig();
        List<String> added = new ArrayList<>();
        // deepMerge changes the live config in place and records each added path in the list.
        deepMerge(defaults, live, "", added);

        // Always bump the version stamp so this block never runs again.
        live.set("config-version", LATEST_CONFIG_VERSION);
        // One save writes both the merged keys and the new stamp.
        plugin.saveConfig();

        if (added.isEmpty()) {
            log.info("[Config] Config migrated to v" + LATEST_CONFIG_VERSION
                    + " — no new keys were needed (version stamp updated).");
        } else {
            log.info("[Config] Config migrated to v" + LATEST_CONFIG_VERSION + ": "
                    + added.size() + " new key(s) added:");
            for (String entry : added) {
                log.info("[Config]   + " + entry);
            }
        }
    }

    /**
     * Recursively walks {@code defaultSection} and, for every leaf key whose
     * counterpart is absent from {@code liveSection}, copies the default value
     * into {@code liveSection}. Nested sections are handled depth-first.
     *
     * @param defaultSection section from the bundled defaults
     * @param liveSection    corresponding section in the live (on-disk) config
     * @param parentPath     dot-separated path of the <em>parent</em> section
     *                       (empty string for the root)
     * @param added          accumulator list; dot-paths of every key written
     */
    private void deepMerge(
            ConfigurationSection defaultSection,
            ConfigurationSection liveSection,
            String parentPath,
            List<String> added) {

        // getKeys(false) returns only direct children; deeper levels are reached by recursion.
        for (String key : defaultSection.getKeys(false)) {
            // For example, parent "effects" and key "sound" give "effects.sound"; at the root the
            // path is just the key.
            String fullPath = parentPath.isEmpty() ? key : parentPath + "." + key;

            if (defaultSection.isConfigurationSection(key)) {
                // Recurse into sub-sections.
                ConfigurationSection defaultChild =
                        defaultSection.getConfigurationSection(key);
                if (defaultChild == null) continue;

                ConfigurationSection liveChild = liveSection.getConfigurationSection(key);
                if (liveChild == null) {
                    // Section entirely missing — create it so sub-keys can be written.
                    liveChild = liveSection.createSection(key);
                }
                deepMerge(defaultChild, liveChild, fullPath, added);
            } else {
                // Leaf key — only write if the live config does not have it yet. The bundled
                // defaults laid under the live config don't count, as they are not on disk.
                if (!liveSection.contains(key, true)) {
                    // A list default is copied whole; its elements are not merged individually.
                    Object defaultValue = defaultSection.get(key);
                    liveSection.set(key, defaultValue);
                    // Log entries read like "grave-block = BARREL".
                    added.add(fullPath + " = " + defaultValue);
                }
            }
        }
    }

    // =========================================================================
    // Private helper
    // =========================================================================

    /**
     * Loads the bundled {@code config.yml} straight out of the plugin JAR
     * without touching the filesystem. Returns {@code null} on any error so
     * the caller can log a sensible warning.
     */
    private YamlConfiguration loadBundledDefaults() {
        // The stream tested here is the one the reader below reads and closes.
        InputStream resource = plugin.getResource("config.yml");
        if (resource == null) {
            log.warning("[Config] No config.yml found inside the plugin JAR!");
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (Exception ex) {
            log.warning("[Config] Failed to parse bundled config.yml: " + ex.getMessage());
            return null;
        }
    }
}
