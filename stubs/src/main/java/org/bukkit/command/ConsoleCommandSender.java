// Stand-in for the Bukkit API's ConsoleCommandSender (Paper 1.21), written from the plugin's calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
