// Stand-in for the Bukkit API's EquipmentSlot (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
