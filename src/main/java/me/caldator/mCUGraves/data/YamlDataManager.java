/*
 * Persists graves, claim counts and player settings as YAML files in the plugin data folder,
 * keeping one parsed FileConfiguration per file in memory. load must run first: it parses every
 * file and, when claims.yml is empty or absent but deaths.yml has content, copies the deaths
 * counts into claims.yml. Getters read only the in-memory configurations and fall back to defaults
 * while one is still null. Setters change a configuration, then rewrite that whole file. Grave
 * objects are not cached: each grave lookup rebuilds them from the YAML tree.
 */
package me.caldator.mCUGraves.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.util.LocationKey;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class YamlDataManager implements DataManager {

    private final JavaPlugin plugin;
    private final File       dataFolder;

    private final File gravesFile;
    /**
     * Read only by load, as the source of the one-time claims migration; save never writes it.
     */
    private final File deathsFile;
    private final File claimsFile;
    private final File playerSettingsFile;

    /**
     * Each stays null until load, a setter or a bulk save creates it; getters test for null and
     * return defaults.
     */
    private FileConfiguration gravesConfig;
    private FileConfiguration deathsConfig;
    private FileConfiguration claimsConfig;
    private FileConfiguration playerSettingsConfig;

    public YamlDataManager(JavaPlugin plugin) {
        this.plugin             = plugin;
        this.dataFolder         = plugin.getDataFolder();
        this.gravesFile         = new File(dataFolder, "graves.yml");
        this.deathsFile            = new File(dataFolder, "deaths.yml");
        this.claimsFile            = new File(dataFolder, "claims.yml");
        this.playerSettingsFile    = new File(dataFolder, "player-settings.yml");
    }
    
    @Override
    public void load() {
        // A failure here is only logged, and loading continues.
        if (!dataFolder.exists() && !dataFolder.mkdirs()) {
            plugin.getLogger().warning("Unable to create data folder for MCUGraves.");
        }

        gravesConfig          = YamlConfiguration.loadConfiguration(gravesFile);
        deathsConfig          = YamlConfiguration.loadConfiguration(deathsFile);
        claimsConfig          = YamlConfiguration.loadConfiguration(claimsFile);
        playerSettingsConfig  = YamlConfiguration.loadConfiguration(playerSettingsFile);

        // File.length gives 0 for a missing file, so the migration runs when claims.yml is absent
        // or empty and deaths.yml has content; once claims.yml is written, later loads skip it.
        if (claimsFile.length() == 0 && deathsFile.length() > 0) {
            migrateDeathsToClaims();
        }
    }

    @Override
    public void save() {
        // deaths.yml is left out; only the three files this class changes are written.
        saveConfig(gravesConfig, gravesFile);
        saveConfig(claimsConfig, claimsFile);
        saveConfig(playerSettingsConfig, playerSettingsFile);
    }

    @Override
    public void saveClaims(Map<UUID, Integer> claims) {
        // A fresh configuration replaces the old one, so any UUID absent from the map is dropped
        // from claims.yml.
        claimsConfig = new YamlConfiguration();
        for (Map.Entry<UUID, Integer> e : claims.entrySet()) {
            claimsConfig.set(e.getKey().toString(), e.getValue());
        }
        saveConfig(claimsConfig, claimsFile);
    }

    @Override
    public void saveGraves(Map<LocationKey, Grave> graves) {
        // Rebuilt from scratch, so the map is the whole grave set: graves absent from it vanish
        // from graves.yml.
        gravesConfig = new YamlConfiguration();

        for (Map.Entry<LocationKey, Grave> entry : graves.entrySet()) {
            LocationKey key   = entry.getKey();
            Grave       grave = entry.getValue();
            // The section name is only a label; getAllGraves rebuilds the LocationKey from the
            // separate world, x, y and z fields.
            String path = key.toString();

            gravesConfig.set(path + ".id",         grave.getId().toString());
            gravesConfig.set(path + ".owner",       grave.getOwner().toString());
            gravesConfig.set(path + ".ownerName",   grave.getOwnerName());
            gravesConfig.set(path + ".world",       key.getWorld());
            gravesConfig.set(path + ".x",           key.getX());
            gravesConfig.set(path + ".y",           key.getY());
            gravesConfig.set(path + ".z",           key.getZ());
            gravesConfig.set(path + ".deathCause",  grave.getDeathCause());
            gravesConfig.set(path + ".created",     grave.getTimeCreatedMillis());
            gravesConfig.set(path + ".contents",    grave.getContents());
            gravesConfig.set(path + ".armor",       grave.getArmor());
            gravesConfig.set(path + ".offhand",     grave.getOffhand());
        }

        saveConfig(gravesConfig, gravesFile);
    }

    @Override
    public Optional<Grave> getGrave(LocationKey key) {
        // Parses every stored grave to find one, so each lookup is a full pass that yields fresh
        // Grave objects.
        return Optional.ofNullable(getAllGraves().get(key));
    }

    @Override
    public List<Grave> getGraves(UUID owner) {
        List<Grave> result = new ArrayList<>();
        // Same full parse as getGrave; an owner with no graves gets an empty list.
        for (Grave g : getAllGraves().values()) {
            if (g.getOwner().equals(owner)) result.add(g);
        }
        return result;
    }

    @Override
    public Map<LocationKey, Grave> getAllGraves() {
        Map<LocationKey, Grave> map = new HashMap<>();
        // Before load there is no data, so an empty map comes back.
        if (gravesConfig == null) return map;

        for (String key : gravesConfig.getKeys(false)) {
            ConfigurationSection sec = gravesConfig.getConfigurationSection(key);
            if (sec == null) continue;

            String     world     = sec.getString("world");
            // Missing coordinates read as 0 and a missing created time as 0L; only a missing world
            // or owner makes an entry be skipped.
            int        x         = sec.getInt("x");
            int        y         = sec.getInt("y");
            int        z         = sec.getInt("z");
            String     ownerStr  = sec.getString("owner");
            String     ownerName = sec.getString("ownerName", "Unknown");
            String     deathCause= sec.getString("deathCause", "Unknown");
            long       created   = sec.getLong("created");
            String     idStr     = sec.getString("id");

            // Entries that are not ItemStacks load as null, so each item keeps its saved slot and a
            // claim after a restart puts it back where it was.
            ItemStack[] contents = toItemStackArray(sec.getList("contents"));
            ItemStack[] armor    = toItemStackArray(sec.getList("armor"));

            ItemStack offhand = sec.getItemStack("offhand");

            // Skipped entries stay in gravesConfig, so they remain on disk until the next
            // saveGraves rewrites the file.
            if (world == null || ownerStr == null) continue;

            LocationKey lk = new LocationKey(world, x, y, z);
            // A missing id, and through safeUuid a malformed one, becomes a random UUID, so that
            // grave gets a different id on every call.
            UUID id = idStr != null ? safeUuid(idStr) : UUID.randomUUID();

            Grave grave = new Grave(
                    id,
                    UUID.fromString(ownerStr),
                    ownerName,
                    lk,
                    deathCause,
                    created,
                    contents,
                    armor,
                    offhand
            );
            map.put(lk, grave);
        }
        return map;
    }

    @Override
    public int getClaims(UUID uuid) {
        // Unknown players and a configuration not yet loaded both give 0.
        if (claimsConfig == null) return 0;
        return claimsConfig.getInt(uuid.toString(), 0);
    }

    @Override
    public void setClaims(UUID uuid, int claims) {
        if (claimsConfig == null) claimsConfig = new YamlConfiguration();
        claimsConfig.set(uuid.toString(), claims);
        saveConfig(claimsConfig, claimsFile);
    }

    @Override
    public boolean isGravesEnabled(UUID uuid) {
        if (playerSettingsConfig == null) return true;
        // Players with no stored choice count as enabled; hasGravesSetting tells that default
        // apart from an explicit true.
        return playerSettingsConfig.getBoolean(uuid.toString() + ".graves-enabled", true);
    }

    @Override
    public void setGravesEnabled(UUID uuid, boolean enabled) {
        if (playerSettingsConfig == null) playerSettingsConfig = new YamlConfiguration();
        playerSettingsConfig.set(uuid.toString() + ".graves-enabled", enabled);
        saveConfig(playerSettingsConfig, playerSettingsFile);
    }

    @Override
    public boolean hasGravesSetting(UUID uuid) {
        if (playerSettingsConfig == null) return false;
        return playerSettingsConfig.contains(uuid.toString() + ".graves-enabled");
    }

    @Override
    public String getClaimEffect(UUID uuid) {
        if (playerSettingsConfig == null) return "NONE";
        // Returned as stored, not checked against any list of effects; NONE when nothing is
        // stored.
        return playerSettingsConfig.getString(uuid.toString() + ".claim-effect", "NONE");
    }

    @Override
    public void setClaimEffect(UUID uuid, String effectName) {
        if (playerSettingsConfig == null) playerSettingsConfig = new YamlConfiguration();
        playerSettingsConfig.set(uuid.toString() + ".claim-effect", effectName);
        saveConfig(playerSettingsConfig, playerSettingsFile);
    }

    @Override
    public long getLastCostReset() {
        if (playerSettingsConfig == null) return 0L;
        // A global value kept under __meta__ in player-settings.yml, beside the UUID-keyed player
        // sections; 0 when none is stored.
        return playerSettingsConfig.getLong("__meta__.last-cost-reset", 0L);
    }

    @Override
    public void setLastCostReset(long epochMillis) {
        if (playerSettingsConfig == null) playerSettingsConfig = new YamlConfiguration();
        playerSettingsConfig.set("__meta__.last-cost-reset", epochMillis);
        saveConfig(playerSettingsConfig, playerSettingsFile);
    }

    @Override
    public void removeGrave(LocationKey key) {
        if (gravesConfig == null) return;
        // Setting the path to null deletes the whole grave section before graves.yml is rewritten.
        gravesConfig.set(key.toString(), null);
        saveConfig(gravesConfig, gravesFile);
    }


    /**
     * Keeps slot positions: each ItemStack is cloned and any other entry becomes null, so [sword,
     * "x", apple] gives [sword copy, null, apple copy]; a missing or empty list gives a
     * zero-length array.
     */
    private ItemStack[] toItemStackArray(List<?> list) {
        if (list == null || list.isEmpty()) return new ItemStack[0];
        List<ItemStack> items = new ArrayList<>();
        for (Object o : list) {
            items.add(o instanceof ItemStack item ? item.clone() : null);
        }
        return items.toArray(new ItemStack[0]);
    }

    private void migrateDeathsToClaims() {
        // With no top-level keys nothing is written, so claims.yml stays empty and the check in
        // load runs again on the next start.
        if (deathsConfig == null || deathsConfig.getKeys(false).isEmpty()) return;

        claimsConfig = new YamlConfiguration();
        for (String key : deathsConfig.getKeys(false)) {
            // Each top-level key is copied as it is; getInt yields 0 for a value that is not a
            // number, so "<uuid>: 3" stays 3.
            claimsConfig.set(key, deathsConfig.getInt(key, 0));
        }
        saveConfig(claimsConfig, claimsFile);

    }

    private void saveConfig(FileConfiguration config, File file) {
        try {
            // An IOException is logged and swallowed, so callers never see a failed write and
            // memory stays ahead of the file.
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save " + file.getName() + ": " + e.getMessage());
        }
    }

    private UUID safeUuid(String s) {
        // A malformed id yields a random UUID instead of stopping the whole load.
        try { return UUID.fromString(s); }
        catch (IllegalArgumentException ex) { return UUID.randomUUID(); }
    }
}
