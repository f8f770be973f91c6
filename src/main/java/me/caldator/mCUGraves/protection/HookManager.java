/*
 * Combines the build answers of several protection hooks into one. register drops null hooks and
 * hooks that are disabled at that moment, and canBuild asks the remaining hooks in registration
 * order.
 */
package me.caldator.mCUGraves.protection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class HookManager {
    private final List<ProtectionHook> hooks = new ArrayList<>();

    public void register(ProtectionHook hook) {
        if (hook != null && hook.isEnabled()) {
            hooks.add(hook);
        }
    }

    public boolean isEnabled() {
        return !hooks.isEmpty();
    }

    public Optional<ProtectionHook> getActiveHook(String name) {
        for (ProtectionHook hook : hooks) {
            // The enabled check runs again here because a plugin may be disabled after it was
            // registered.
            if (hook.getName().equalsIgnoreCase(name) && hook.isEnabled()) {
                return Optional.of(hook);
            }
        }
        return Optional.empty();
    }

    /**
     * Any false wins at once. Otherwise the result is true if at least one hook said true, and
     * null if every hook abstained or none is registered. For example, answers null, true, false
     * give false.
     */
    public Boolean canBuild(Player player, Location location) {
        Boolean result = null;
        for (ProtectionHook hook : hooks) {
            Boolean allowed = hook.canBuild(player, location);
            if (allowed == null) {
                continue;
            }
            if (!allowed) {
                return false;
            }
            result = true;
        }
        return result;
    }

    public static boolean isPluginPresent(String name) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }
}
