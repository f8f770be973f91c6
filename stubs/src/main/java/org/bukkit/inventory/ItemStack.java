// Stand-in for the Bukkit API's ItemStack (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta; // null until a meta is set

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy the caller may change and hand back with setItemMeta; null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : emptyMeta();
    }

    private ItemMeta emptyMeta() {
        if (type.isAir()) {
            return null;
        }
        return type == Material.COMPASS ? new CompassMeta()
                : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    /**
     * Always reports success and takes any meta class, unlike Bukkit, which returns false for meta
     * that does not fit the item type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same type and meta; the amount does not count. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.metaOrEmpty(), metaOrEmpty());
    }

    private ItemMeta metaOrEmpty() {
        return meta != null ? meta : emptyMeta();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, metaOrEmpty());
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }

    /** The YAML form: type, amount, and the display name and lore when set. */
    public Map<String, Object> serialize() {
        // Bukkit nests the whole meta and leaves out an amount of one; here only name and lore
        // survive, dropping enchantments, persistent data and other meta.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) {
            map.put("name", meta.getDisplayName());
        }
        if (meta != null && meta.getLore() != null) {
            map.put("lore", meta.getLore());
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        Material type = Material.matchMaterial(String.valueOf(map.get("type")));
        if (type == null) {
            throw new IllegalArgumentException("unknown item type " + map.get("type"));
        }
        ItemStack item = new ItemStack(type, map.get("amount") instanceof Number n ? n.intValue() : 1);
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta != null && (map.containsKey("name") || map.containsKey("lore"))) {
            itemMeta.setDisplayName((String) map.get("name"));
            if (map.get("lore") instanceof List<?> lore) {
                itemMeta.setLore(lore.stream().map(String::valueOf).toList());
            }
            item.setItemMeta(itemMeta);
        }
        return item;
    }
}
