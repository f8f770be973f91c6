/*
 * Registers Towny as a hook so that HookManager counts it while its plugin is enabled and can find
 * it by name. canBuild always abstains, so it never changes the combined build answer.
 */
package me.caldator.mCUGraves.protection;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class TownyHook implements ProtectionHook {
    private final Plugin plugin;

    public TownyHook(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Towny";
    }

    @Override
    public boolean isEnabled() {
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public Boolean canBuild(Player player, Location location) {
        // No build check; leaves the decision to other hooks.
        return null;
    }
}
