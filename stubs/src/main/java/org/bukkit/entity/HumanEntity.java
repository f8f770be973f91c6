// Stand-in for the Bukkit API's HumanEntity (Paper 1.21), written from the plugin's calls.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {
    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);
}
