// Stand-in for the Bukkit API's Plugin (Paper 1.21), written from the plugin's calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    boolean isEnabled();

    Logger getLogger();

    PluginDescriptionFile getDescription();

    Server getServer();

    FileConfiguration getConfig();
}
