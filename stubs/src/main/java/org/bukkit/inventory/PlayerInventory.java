// Stand-in for the Bukkit API's PlayerInventory (Paper 1.21), written from the plugin's calls.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-35 storage (0-8 the hotbar), 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class PlayerInventory extends Inventory {
    private static final int STORAGE = 36;
    private static final int OFF_HAND = 40;

    public PlayerInventory(HumanEntity holder) {
        super(holder, 41, "Inventory", InventoryType.PLAYER);
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    protected int fillableSlots() {
        return STORAGE;
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, STORAGE);
    }

    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), STORAGE, OFF_HAND);
    }

    /** Null empties all four armor slots. */
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            setItem(STORAGE + i, armor != null && i < armor.length ? armor[i] : null);
        }
    }

    /** The held slot never changes here: it is the hotbar's first. */
    public int getHeldItemSlot() {
        return 0;
    }

    /** Never null: an empty hand holds AIR, as on Paper. */
    public ItemStack getItemInMainHand() {
        return orAir(getItem(getHeldItemSlot()));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(getHeldItemSlot(), item);
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
