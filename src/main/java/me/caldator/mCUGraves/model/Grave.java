/*
 * Holds one grave: its id, the owner's UUID and name, a location key, the death cause, the
 * creation time in epoch milliseconds, and the stored contents, armor and offhand items. Only the
 * location key can change after construction. toInventory copies the stored items into a fresh
 * 54-slot inventory, and toLocation resolves the key against the server's worlds on each call.
 */
package me.caldator.mCUGraves.model;

import java.time.Instant;
import java.util.UUID;

import me.caldator.mCUGraves.util.LocationKey;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class Grave {

    private final UUID id;
    private final UUID owner;
    private final String ownerName;
    private LocationKey locationKey;
    private final String deathCause;
    private final long timeCreatedMillis;
    private final ItemStack[] contents;
    private final ItemStack[] armor;
    private final ItemStack offhand;

    /**
     * Creates a grave with a new random id; the other constructor takes a fixed id.
     */
    public Grave(UUID owner, String ownerName, LocationKey locationKey, String deathCause,
                 long timeCreatedMillis, ItemStack[] contents, ItemStack[] armor, ItemStack offhand) {
        this(UUID.randomUUID(), owner, ownerName, locationKey, deathCause, timeCreatedMillis,
                contents, armor, offhand);
    }

    /**
     * Stores the arrays and the offhand stack exactly as passed, with no copy, so later changes
     * made by the caller show up in the grave.
     */
    public Grave(UUID id, UUID owner, String ownerName, LocationKey locationKey, String deathCause,
                 long timeCreatedMillis, ItemStack[] contents, ItemStack[] armor, ItemStack offhand) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.locationKey = locationKey;
        this.deathCause = deathCause;
        this.timeCreatedMillis = timeCreatedMillis;
        this.contents = contents;
        this.armor = armor;
        this.offhand = offhand;
    }

    public UUID getId() {
        return id;
    }

    public UUID getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public LocationKey getLocationKey() {
        return locationKey;
    }

    public void setLocationKey(LocationKey locationKey) {
        this.locationKey = locationKey;
    }

    public String getDeathCause() {
        return deathCause;
    }

    public long getTimeCreatedMillis() {
        return timeCreatedMillis;
    }

    /**
     * Returns the stored array itself, so writing to it changes the grave.
     */
    public ItemStack[] getContents() {
        return contents;
    }

    public ItemStack[] getArmor() {
        return armor;
    }

    public ItemStack getOffhand() {
        return offhand;
    }

    /**
     * Adds contents, then armor, then offhand through addItem, which fills the first free or
     * matching slots, so positions from the player's inventory are not kept; the inventory has no
     * holder.
     */
    public Inventory toInventory() {
        Inventory inventory = Bukkit.createInventory(null, 54, ownerName + "'s Grave");
        addAll(inventory, contents);
        addAll(inventory, armor);
        addSingle(inventory, offhand);
        return inventory;
    }

    /**
     * Null arrays and null or AIR entries are skipped, and each item is cloned so changes made in
     * the inventory leave the grave's stacks unchanged.
     */
    private void addAll(Inventory inventory, ItemStack[] items) {
        if (items == null) {
            return;
        }
        for (ItemStack item : items) {
            if (item != null && item.getType() != Material.AIR) {
                inventory.addItem(item.clone());
            }
        }
    }

    private void addSingle(Inventory inventory, ItemStack item) {
        if (item != null && item.getType() != Material.AIR) {
            inventory.addItem(item.clone());
        }
    }

    /**
     * Returns a player head owned by the given player; if no SkullMeta is available the plain head
     * is returned.
     */
    public static ItemStack createHead(OfflinePlayer player) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(player);
            head.setItemMeta(meta);
        }
        return head;
    }

    /**
     * Builds a new Location on every call with zero yaw and pitch; a world that is not loaded
     * gives a null world, which callers such as isOwnerNearGrave must check.
     */
    public Location toLocation() {
        return new Location(
                Bukkit.getWorld(locationKey.getWorld()),
                locationKey.getX(),
                locationKey.getY(),
                locationKey.getZ()
        );
    }

    /**
     * The same moment as timeCreatedMillis, as an Instant.
     */
    public Instant getTimeCreated() {
        return Instant.ofEpochMilli(timeCreatedMillis);
    }
}
