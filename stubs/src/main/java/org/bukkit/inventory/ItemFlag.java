// Stand-in for the Bukkit API's ItemFlag (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
