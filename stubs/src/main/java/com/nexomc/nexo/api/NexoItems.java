// Stand-in for Nexo's NexoItems API, written from the plugin's (reflective) call: an item is a Nexo item when it carries a Nexo id.
package com.nexomc.nexo.api;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class NexoItems {
    private static final NamespacedKey ID = new NamespacedKey("nexo", "id");

    private NexoItems() {
    }

    /** Null for an item that is not Nexo's. */
    public static String idFromItem(ItemStack item) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(ID, PersistentDataType.STRING);
    }
}
