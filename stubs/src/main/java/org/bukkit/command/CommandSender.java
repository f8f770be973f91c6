// Stand-in for the Bukkit API's CommandSender (Paper 1.21), written from the plugin's calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);
}
