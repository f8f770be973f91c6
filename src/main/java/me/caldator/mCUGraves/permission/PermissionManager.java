package me.caldator.mCUGraves.permission;

import org.bukkit.command.CommandSender;

/**
 * The one place that asks the server for a sender's permissions, so commands and listeners answer
 * alike.
 */
public final class PermissionManager {

    public boolean hasPermission(CommandSender sender, String permission) {
        return sender.hasPermission(permission);
    }
}
