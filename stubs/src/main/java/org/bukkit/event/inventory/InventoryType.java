// Stand-in for the Bukkit API's InventoryType (Paper 1.21), written from the plugin's calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER
}
