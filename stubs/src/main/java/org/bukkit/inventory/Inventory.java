// Stand-in for the Bukkit API's Inventory (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/** Slots hold their own copies; getItem hands out the stored stack itself, as Paper's mirrors do. */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final InventoryType type;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.title = title;
        this.type = type;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return items.length;
    }

    /** The slots addItem and firstEmpty fill: all of them here, the storage part of a player's inventory. */
    protected int fillableSlots() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** Null, air or an empty stack empties the slot. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public int firstEmpty() {
        for (int i = 0; i < fillableSlots(); i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            int max = stack.getMaxStackSize();
            for (int slot = 0; slot < fillableSlots() && left > 0; slot++) {
                ItemStack held = items[slot];
                if (held != null && held.isSimilar(stack) && held.getAmount() < max) {
                    int moved = Math.min(left, max - held.getAmount());
                    held.setAmount(held.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = firstEmpty(); slot >= 0 && left > 0; slot = firstEmpty()) {
                ItemStack put = stack.clone();
                put.setAmount(Math.min(left, max));
                items[slot] = put;
                left -= put.getAmount();
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    public void clear() {
        Arrays.fill(items, null);
    }
}
