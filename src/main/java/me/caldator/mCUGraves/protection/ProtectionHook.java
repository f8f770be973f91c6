package me.caldator.mCUGraves.protection;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One implementation per protection plugin; HookManager matches getName ignoring case.
 */
public interface ProtectionHook {
    String getName();

    boolean isEnabled();

    /**
     * Determines whether the player is allowed to build within the location.
     * @return Boolean.TRUE if allowed, Boolean.FALSE if denied, null if not applicable.
     */
    Boolean canBuild(Player player, Location location);
}
