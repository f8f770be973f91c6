// Stand-in for the Bukkit API's TabCompleter (Paper 1.21), written from the plugin's calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
