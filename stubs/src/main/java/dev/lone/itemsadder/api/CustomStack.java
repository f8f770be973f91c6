// Stand-in for ItemsAdder's CustomStack API, written from the plugin's calls: an item is custom when it carries an ItemsAdder id.
package dev.lone.itemsadder.api;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class CustomStack {
    private static final NamespacedKey ID = new NamespacedKey("itemsadder", "id");

    private CustomStack() {
    }

    /** Null for a vanilla item. */
    public static CustomStack byItemStack(ItemStack item) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        String id = meta == null ? null : meta.getPersistentDataContainer().get(ID, PersistentDataType.STRING);
        return id == null ? null : new CustomStack();
    }
}
