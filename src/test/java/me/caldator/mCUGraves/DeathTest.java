/*
 * Tests what becomes of a player's items on death: where the grave barrel is placed, when no grave
 * is made, how the per-player grave limit acts, how a grave avoids another player's claim, and
 * which custom items stay with the player. Grave contents are read back through the grave manager.
 * dropped lists the world's dropped items, to show whether anything spilled.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DeathTest extends ServerTest {

    /**
     * Types of the non-empty stacks in slot order; empty slots are skipped so lists compare by
     * content.
     */
    private static List<Material> kept(ItemStack[] items) {
        return Arrays.stream(items).filter(Objects::nonNull).map(ItemStack::getType).toList();
    }

    /**
     * Asserts that a barrel stands at the spot and returns the contents of its grave.
     */
    private List<Material> graveAt(int x, int y, int z) {
        assertEquals(Material.BARREL, at(x, y, z).getBlock().getType());
        return kept(graves().getGrave(at(x, y, z).getBlock()).getContents());
    }

    private List<ItemStack> dropped() {
        return ((CraftWorld) at(0, 0, 0).getWorld()).getDroppedItems();
    }

    @Test
    void itemsGoIntoGraveAtSafeSpotWithoutDrops() {
        CraftPlayer steve = console.join("Steve", false);
        console.give("Steve", Material.DIAMOND_SWORD, 1, -1, null);
        console.give("Steve", Material.BREAD, 5, -1, null);
        console.die("Steve", null);
        // Items keep their order in the grave, and the inventory is left empty.
        assertEquals(List.of(Material.DIAMOND_SWORD, Material.BREAD), graveAt(0, 64, 0));
        assertEquals(List.of(), kept(steve.getInventory().getContents()));

        // With water at y 64 and 65, the grave is placed above it at 66.
        console.set(at(5, 64, 0), Material.WATER);
        console.set(at(5, 65, 0), Material.WATER);
        console.tp("Steve", at(5, 64, 0));
        console.give("Steve", Material.APPLE, 1, -1, null);
        console.die("Steve", null);
        assertEquals(List.of(Material.APPLE), graveAt(5, 66, 0));

        console.tp("Steve", at(10, 60, 0));
        console.give("Steve", Material.ARROW, 1, -1, null);
        console.die("Steve", null);
        assertEquals(List.of(Material.ARROW), graveAt(10, 64, 0));
        // None of the three deaths dropped anything.
        assertEquals(List.of(), dropped());
    }

    @Test
    void noGraveInDisabledWorldOrWithNothingToKeep() {
        console.join("Steve", false);
        // A player with nothing to keep gets no grave.
        console.die("Steve", null);

        CraftPlayer alex = console.join("Alex", false);
        // Disabled worlds are matched by name.
        plugin().getConfig().set("disabled-worlds", List.of("world_nether"));
        console.tp("Alex", new Location(Bukkit.getWorld("world_nether"), 0.5, 64, 0.5));
        console.give("Alex", Material.EMERALD, 1, -1, null);
        console.die("Alex", null);
        assertEquals("Graves are disabled in this world; your items dropped.", last(alex));

        assertEquals(Material.AIR, at(0, 64, 0).getBlock().getType());
        assertTrue(graves().getActiveGraves().isEmpty());
        assertEquals(List.of(Material.EMERALD), kept(((CraftWorld) Bukkit.getWorld("world_nether"))
                .getDroppedItems().toArray(new ItemStack[0])));
    }

    @Test
    void graveLimitDeletesOldestOrPreventsNew() {
        CraftPlayer steve = console.join("Steve", false);
        // One grave allowed; by default the oldest grave is removed to make room for the new one.
        plugin().getConfig().set("graves.max-graves", 1);
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        console.tp("Steve", at(5, 64, 0));
        console.give("Steve", Material.APPLE, 1, -1, null);
        console.die("Steve", null);
        assertEquals(Material.AIR, at(0, 64, 0).getBlock().getType());
        assertEquals(List.of(Material.APPLE), graveAt(5, 64, 0));
        assertEquals(1, graves().getActiveGraves().size());

        // PREVENT_NEW refuses the new grave instead, and the emerald is dropped.
        plugin().getConfig().set("grave-limit-behavior", "PREVENT_NEW");
        console.tp("Steve", at(10, 64, 0));
        console.give("Steve", Material.EMERALD, 1, -1, null);
        console.die("Steve", null);
        assertEquals("You have too many graves; your items dropped.", last(steve));
        assertEquals(Material.AIR, at(10, 64, 0).getBlock().getType());
        assertEquals(List.of(Material.EMERALD), kept(dropped().toArray(new ItemStack[0])));
    }

    @Test
    void graveGoesOutsideAnotherPlayersClaim() {
        // The claim covers -5 to 5 on both axes around the death spot.
        console.claim("Alex", -5, -5, 5, 5);
        console.join("Steve", false);
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        assertEquals(Material.AIR, at(0, 64, 0).getBlock().getType());
        // Rings of step 2 around the death spot; ring 6 is the first outside, walked from its corner.
        assertEquals(List.of(Material.DIAMOND), graveAt(-6, 64, -6));

        // The claim's owner gets the grave at the death spot itself, inside their own claim.
        console.join("Alex", false);
        console.give("Alex", Material.APPLE, 1, -1, null);
        console.die("Alex", null);
        assertEquals(List.of(Material.APPLE), graveAt(0, 64, 0));
    }

    @Test
    void itemsAdderAndNexoItemsStayWithPlayer() {
        CraftPlayer steve = console.join("Steve", false);
        // The last argument tags a stack with a custom item id; slot 40 is the offhand.
        console.give("Steve", Material.EMERALD, 1, 0, "ia:ruby");
        console.give("Steve", Material.GOLD_INGOT, 2, 1, "nexo:amethyst");
        console.give("Steve", Material.BREAD, 3, 2, null);
        console.give("Steve", Material.SHIELD, 1, 40, "ia:buckler");
        console.die("Steve", null);
        assertEquals(List.of(Material.EMERALD, Material.GOLD_INGOT, Material.SHIELD),
                kept(steve.getInventory().getContents()));
        // Only the untagged bread left its slot, and it went into the grave.
        assertNull(steve.getInventory().getItem(2));
        assertEquals(List.of(Material.BREAD), graveAt(0, 64, 0));
        assertEquals(List.of(), dropped());
    }
}
