// Stand-in for the Bukkit API's ServicePriority (Paper 1.21), written from the plugin's calls.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
