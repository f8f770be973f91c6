// Stand-in for the Bukkit API's Player (Paper 1.21), written from the plugin's calls.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Combines the entity, inventory holder, offline player, command sender and shooter roles in one
 * type.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender, ProjectileSource {
    boolean isOnline();

    boolean teleport(Location location);

    Spigot spigot();

    abstract class Spigot {
        public abstract void sendMessage(ChatMessageType type, BaseComponent... components);
    }
}
