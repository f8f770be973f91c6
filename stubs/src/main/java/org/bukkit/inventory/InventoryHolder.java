// Stand-in for the Bukkit API's InventoryHolder (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
