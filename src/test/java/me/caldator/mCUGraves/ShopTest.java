package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {

    @Test
    void compassIsSoldOnlyWithMoneyAndRoom() {
        CraftPlayer steve = console.join("Steve", false);
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        console.money("Steve", 2000);
        console.chat("Steve", "/grave shop");
        console.menu("Steve", 13);
        assertEquals("You bought a grave compass for 1000.00.", last(steve));
        assertEquals(1000, console.money("Steve"));
        ItemStack compass = steve.getInventory().getItem(0);
        assertEquals("\u00a76Grave Locator", compass.getItemMeta().getDisplayName());
        List<String> lore = compass.getItemMeta().getLore();
        assertEquals("\u00a77Grave of \u00a7fSteve", lore.get(0));
        assertTrue(lore.get(1).matches("\u00a77Time left: \u00a7f(29:59|30:00)"), lore.get(1));

        console.money("Steve", 999);
        console.menu("Steve", 13);
        assertEquals("The compass costs 1000.00; your balance is 999.00.", last(steve));
        assertEquals(999, console.money("Steve"));

        console.money("Steve", 1000);
        for (int slot = 1; slot < 36; slot++) console.give("Steve", Material.COBBLESTONE, 1, slot, null);
        console.menu("Steve", 13);
        assertEquals("Your inventory is full.", last(steve));
        assertEquals(1000, console.money("Steve"));
        assertEquals(1, compasses(steve));
    }

    @Test
    void compassPointsAtGraveAcrossWorldsAndGoesOnClaim() {
        CraftPlayer steve = console.join("Steve", false);
        console.tp("Steve", at(10, 64, -3));
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        console.money("Steve", 2000);
        console.chat("Steve", "/grave shop");
        console.menu("Steve", 13);
        assertEquals(new Location(at(0, 0, 0).getWorld(), 10.5, 64, -2.5), lodestone(steve));

        // The update task re-aims the held compass every 20 ticks; in the Nether the grave's x and z are divided by 8.
        console.tp("Steve", new Location(Bukkit.getWorld("world_nether"), 0, 64, 0));
        console.waitTicks(21);
        assertEquals(new Location(Bukkit.getWorld("world_nether"), 1.25, 64, -0.375), lodestone(steve));

        console.tp("Steve", at(10, 64, -3));
        console.click("Steve", at(10, 64, -3));
        assertFalse(graves().isGraveBlock(at(10, 64, -3)));
        assertEquals(0, compasses(steve));
    }

    private static Location lodestone(CraftPlayer player) {
        return ((CompassMeta) player.getInventory().getItemInMainHand().getItemMeta()).getLodestone();
    }

    private static long compasses(CraftPlayer player) {
        return Arrays.stream(player.getInventory().getContents())
                .filter(item -> item != null && item.getType() == Material.COMPASS).count();
    }
}
