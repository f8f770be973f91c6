/*
 * Answers build checks by querying WorldGuard's BUILD flag through reflection alone. The chain
 * runs from the WorldGuard singleton to its platform, then the region container, then the region
 * manager for the location's world, and finally the regions at that block. The player, wrapped by
 * WorldGuardPlugin, is then tested against the BUILD flag. Any reflective failure along the chain
 * yields null, so the hook abstains instead of denying.
 */
package me.caldator.mCUGraves.protection;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class WorldGuardHook implements ProtectionHook {
    private final Plugin plugin;

    public WorldGuardHook(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "WorldGuard";
    }

    @Override
    public boolean isEnabled() {
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public Boolean canBuild(Player player, Location location) {
        if (plugin == null) {
            return null;
        }
        try {
            // Classes are resolved by name at call time, so a missing WorldGuard or WorldEdit
            // surfaces as ClassNotFoundException and becomes null.
            Class<?> wgClass = Class.forName("com.sk89q.worldguard.WorldGuard");
            // Static methods are invoked with a null receiver.
            Object wg = wgClass.getMethod("getInstance").invoke(null);
            Object platform = wgClass.getMethod("getPlatform").invoke(wg);
            Object regionContainer = platform.getClass().getMethod("getRegionContainer").invoke(platform);

            // WorldGuard adapts Bukkit types with WorldEdit's adapter, which it needs to run.
            Class<?> bukkitAdapter = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            Object weWorld = bukkitAdapter.getMethod("adapt", World.class).invoke(null, location.getWorld());
            // getMethod matches parameter types exactly, so a lookup names the declared type (here
            // WorldEdit's World interface) wherever the runtime class differs from it.
            Object regionManager = regionContainer.getClass()
                    .getMethod("get", Class.forName("com.sk89q.worldedit.world.World"))
                    .invoke(regionContainer, weWorld);
            // A world without a region manager gives no answer, and HookManager then relies on the
            // other hooks.
            if (regionManager == null) {
                return null;
            }
            Object blockVector = bukkitAdapter.getMethod("asBlockVector", Location.class).invoke(null, location);
            // The lookup uses the vector's runtime class, so it matches only if that class is
            // exactly the declared parameter type.
            Object applicableRegions = regionManager.getClass().getMethod("getApplicableRegions",
                    blockVector.getClass()).invoke(regionManager, blockVector);

            Class<?> wgPlugin = Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin");
            Method wrapPlayer = wgPlugin.getMethod("wrapPlayer", Player.class);
            // wrapPlayer is an instance method, so it is invoked on the plugin object returned by
            // the static inst().
            Object wgPlayer = wrapPlayer.invoke(wgPlugin.getMethod("inst").invoke(null), player);

            Class<?> flagClass = Class.forName("com.sk89q.worldguard.protection.flags.Flags");
            // Reads the static BUILD field, which is the StateFlag passed to queryState.
            Object buildFlag = flagClass.getField("BUILD").get(null);
            // queryState takes a RegionAssociable and a StateFlag varargs array.
            Object buildFlags = Array.newInstance(Class.forName("com.sk89q.worldguard.protection.flags.StateFlag"), 1);
            Array.set(buildFlags, 0, buildFlag);
            Method queryState = applicableRegions.getClass().getMethod("queryState",
                    Class.forName("com.sk89q.worldguard.protection.association.RegionAssociable"),
                    buildFlags.getClass());
            Object state = queryState.invoke(applicableRegions, wgPlayer, buildFlags);
            // A null state means no region set the flag, which this hook treats as allowed.
            if (state == null) {
                return true;
            }
            // Only a state whose text equals DENY, ignoring case, denies. ALLOW or any other value
            // allows.
            return !state.toString().equalsIgnoreCase("DENY");
        } catch (ReflectiveOperationException ignored) {
            // This also catches exceptions thrown inside WorldGuard, which arrive wrapped as
            // InvocationTargetException.
            return null;
        }
    }
}
