// Stand-in for the Bukkit API's Plugin (Paper 1.21), written from the plugin's calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    boolean isEnabled();

    Logger getLogger();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Server getServer();

    FileConfiguration getConfig();

    InputStream getResource(String filename);
}
