/*
 * Answers build checks for GriefPrevention by reflectively calling an allowBuild(Player, Location)
 * method on the plugin instance. Its return value is mapped to the three-valued answer that
 * ProtectionHook defines.
 */
package me.caldator.mCUGraves.protection;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class GriefPreventionHook implements ProtectionHook {
    private final Plugin plugin;

    public GriefPreventionHook(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "GriefPrevention";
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
            // The method is looked up on the plugin's runtime class on every call. If no such
            // public method exists, the catch block returns null.
            Method method = plugin.getClass().getMethod("allowBuild", Player.class, Location.class);
            Object result = method.invoke(plugin, player, location);
            // A null return counts as allowed, a String return counts as denied, and any other
            // type counts as not applicable.
            if (result == null) {
                return true;
            }
            if (result instanceof String) {
                return false;
            }
            return null;
        } catch (ReflectiveOperationException ignored) {
            // This also covers exceptions thrown inside allowBuild, which arrive wrapped as
            // InvocationTargetException.
            return null;
        }
    }
}
