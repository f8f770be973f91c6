/*
 * Starts and stops the graves plugin. onEnable loads the config and saved data first, then builds
 * the protection hooks, economy, holograms and grave manager on that data. Pairs that need each
 * other are linked through setters once both exist. It then registers the /grave command and every
 * listener, and only after that restores holograms and starts the repeating tasks. The managers
 * kept in fields are the ones onDisable must stop or save; the rest live on only through the
 * listeners and the command that hold them. onDisable checks each field for null because onEnable
 * may have thrown before assigning it.
 */
package me.caldator.mCUGraves;

import me.caldator.mCUGraves.command.GraveCommand;
import me.caldator.mCUGraves.compass.GraveCompassManager;
import me.caldator.mCUGraves.config.ConfigManager;
import me.caldator.mCUGraves.data.YamlDataManager;
import me.caldator.mCUGraves.economy.CostResetManager;
import me.caldator.mCUGraves.economy.EconomyManager;
import me.caldator.mCUGraves.grave.GraveManager;
import me.caldator.mCUGraves.gui.ClaimEffectGUI;
import me.caldator.mCUGraves.gui.GraveToggleGUI;
import me.caldator.mCUGraves.hologram.HologramManager;
import me.caldator.mCUGraves.hologram.PacketHologramFactory;
import me.caldator.mCUGraves.hologram.nms.NmsHologramAdapter_1_21;
import me.caldator.mCUGraves.listener.ChunkLoadListener;
import me.caldator.mCUGraves.listener.DeathListener;
import me.caldator.mCUGraves.listener.GraveBreakListener;
import me.caldator.mCUGraves.listener.GraveOwnerProtectionListener;
import me.caldator.mCUGraves.listener.HologramVisibilityListener;
import me.caldator.mCUGraves.permission.PermissionManager;
import me.caldator.mCUGraves.protection.GriefPreventionHook;
import me.caldator.mCUGraves.protection.HookManager;
import me.caldator.mCUGraves.protection.ProtectionStonesHook;
import me.caldator.mCUGraves.protection.TownyHook;
import me.caldator.mCUGraves.protection.WorldGuardHook;
import me.caldator.mCUGraves.shop.ShopGUI;
import me.caldator.mCUGraves.util.VersionChecker;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * The class the server starts: creates the managers, joins them and registers what they listen to.
 */
public final class MCUGraves extends JavaPlugin {

    /**
     * Set in onEnable and used again in onDisable to write the active graves.
     */
    private YamlDataManager dataManager;
    private HologramManager hologramManager;
    private GraveManager graveManager;
    private GraveCompassManager compassManager;
    private CostResetManager costResetManager;
    private GraveOwnerProtectionListener ownerProtectionListener;
    /**
     * The repeating expiry task, kept so onDisable can cancel it.
     */
    private BukkitTask expiryTask;

    @Override
    public void onEnable() {
        // The config is loaded before any manager is built, so every manager constructed below
        // receives an already loaded config.
        ConfigManager configManager = new ConfigManager(this);
        configManager.load();
        // Saved data is loaded before the hologram and grave managers are handed this data
        // manager.
        dataManager = new YamlDataManager(this);
        dataManager.load();

        // Hooks whose plugin is absent report disabled, and register drops them.
        PluginManager pluginManager = getServer().getPluginManager();
        // Passed to the death and break listeners below; hooks whose plugin is absent are dropped
        // here.
        HookManager hookManager = new HookManager();
        hookManager.register(new WorldGuardHook(pluginManager.getPlugin("WorldGuard")));
        hookManager.register(new GriefPreventionHook(pluginManager.getPlugin("GriefPrevention")));
        hookManager.register(new TownyHook(pluginManager.getPlugin("Towny")));
        hookManager.register(new ProtectionStonesHook(pluginManager.getPlugin("ProtectionStones")));

        EconomyManager economyManager = new EconomyManager(this);
        PermissionManager permissionManager = new PermissionManager();
        hologramManager = new HologramManager(this, dataManager,
                new PacketHologramFactory(new NmsHologramAdapter_1_21()));
        graveManager = new GraveManager(this, dataManager, hologramManager, configManager);
        compassManager = new GraveCompassManager(this, graveManager);
        // The grave manager and the compass manager each need the other, so the compass is
        // attached by setter once both exist.
        graveManager.setCompassManager(compassManager);
        ClaimEffectGUI claimEffectGUI = new ClaimEffectGUI(this, dataManager);
        GraveToggleGUI graveToggleGUI = new GraveToggleGUI(this, dataManager);
        // The two menus refer to each other, so each is linked by setter after both are built.
        claimEffectGUI.setGraveToggleGUI(graveToggleGUI);
        graveToggleGUI.setClaimEffectGUI(claimEffectGUI);
        ShopGUI shopGUI = new ShopGUI(this, graveManager, economyManager, compassManager);
        costResetManager = new CostResetManager(this, dataManager);
        VersionChecker versionChecker = new VersionChecker(this);

        GraveCommand graveCommand = new GraveCommand(this, dataManager, graveManager, configManager,
                permissionManager, shopGUI, graveToggleGUI);
        // One command object serves as both executor and tab completer for /grave.
        PluginCommand command = getCommand("grave");
        command.setExecutor(graveCommand);
        command.setTabCompleter(graveCommand);

        // Kept in a field because onDisable must clear the protection it holds.
        ownerProtectionListener = new GraveOwnerProtectionListener(this, graveManager);
        // Besides the dedicated listeners, the compass manager, the shop, both menus and the
        // version checker are registered as listeners too.
        for (Listener listener : new Listener[] {
                new DeathListener(this, graveManager, configManager, hookManager, dataManager),
                new GraveBreakListener(this, graveManager, economyManager, dataManager, configManager,
                        hookManager, permissionManager, compassManager, claimEffectGUI),
                ownerProtectionListener,
                new ChunkLoadListener(graveManager, hologramManager),
                new HologramVisibilityListener(hologramManager),
                compassManager, shopGUI, claimEffectGUI, graveToggleGUI, versionChecker}) {
            pluginManager.registerEvents(listener, this);
        }

        // Runs after the listeners are registered. Chunks already loaded at this point fire no
        // further load event, so their graves get their holograms here.
        graveManager.restoreHologramsForLoadedChunks();
        hologramManager.startVisibilityTask();
        compassManager.start();
        costResetManager.start();
        versionChecker.checkAsync();
        // Expiry is checked once a second, the same pace as the expiry action bar.
        expiryTask = getServer().getScheduler().runTaskTimer(this, graveManager::expireGraves, 20L, 20L);
    }

    /**
     * Other plugins reach the graves through this, e.g. with getGraveById or removeGrave.
     */
    public GraveManager getGraveManager() {
        // Null until onEnable has run.
        return graveManager;
    }

    @Override
    public void onDisable() {
        // The repeating tasks are stopped first, before the final save below.
        if (expiryTask != null) {
            expiryTask.cancel();
        }
        if (costResetManager != null) {
            costResetManager.stop();
        }
        if (compassManager != null) {
            compassManager.stop();
        }
        if (hologramManager != null) {
            hologramManager.stopVisibilityTask();
        }
        if (ownerProtectionListener != null) {
            ownerProtectionListener.clearAllProtection();
        }
        // A delayed save may still be pending, so the graves are written now.
        if (graveManager != null) {
            // dataManager is assigned before graveManager in onEnable, so a non-null graveManager
            // means dataManager is set too.
            dataManager.saveGraves(graveManager.getActiveGraves());
        }
    }
}
