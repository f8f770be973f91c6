/*
 * Tests claiming a grave by clicking its block: what is charged, where the items return, and when
 * a claim is refused. Each test makes a grave by giving a player items in chosen slots and killing
 * them, which leaves a barrel at 0,64,0. It then clicks that block and checks balances, inventory
 * slots, the block itself and the active graves. The last test rebuilds the server with no economy
 * registered.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.nexomc.nexo.NexoPlugin;
import dev.lone.itemsadder.api.ItemsAdderPlugin;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Material;
import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ClaimTest extends ServerTest {

    /**
     * Joins a player, puts five diamonds in slot 3 and kills them, leaving one grave at 0,64,0
     * that holds that stack.
     */
    private CraftPlayer graveOf(String name) {
        CraftPlayer player = console.join(name, false);
        console.give(name, Material.DIAMOND, 5, 3, null);
        console.die(name, null);
        return player;
    }

    @Test
    void claimPaysAndPutsItemsBackInTheirSlotsDroppingOverflow() {
        // The helmet goes in slot 39, the helmet armour slot, and must come back to that same
        // slot.
        CraftPlayer steve = console.join("Steve", false);
        console.give("Steve", Material.DIAMOND, 5, 3, null);
        console.give("Steve", Material.BREAD, 2, 7, null);
        console.give("Steve", Material.IRON_HELMET, 1, 39, null);
        console.die("Steve", null);
        // Slot 7 taken and no room left elsewhere, so the bread overflows.
        for (int slot = 0; slot < 36; slot++) {
            // Slot 3 stays free so the diamonds can return to their own slot.
            if (slot != 3) {
                console.give("Steve", Material.COBBLESTONE, 64, slot, null);
            }
        }
        // 1500 covers the first claim's cost of 1000 and leaves the 500 checked below.
        console.money("Steve", 1500);
        console.click("Steve", at(0, 64, 0));

        assertEquals(500, console.money("Steve"));
        assertEquals(new ItemStack(Material.DIAMOND, 5), steve.getInventory().getItem(3));
        assertEquals(new ItemStack(Material.IRON_HELMET), steve.getInventory().getItem(39));
        assertEquals(List.of(new ItemStack(Material.BREAD, 2)), ((CraftWorld) at(0, 0, 0).getWorld()).getDroppedItems());
        // The overflow drops at the block's centre, 0.5 64 0.5.
        assertTrue(server().getPrinted().contains("[world] dropped BREAD x2 at world 0.5 64 0.5"));
        assertTrue(steve.getMessages().contains("Your inventory was full. Extra items were dropped at your feet."));
        assertTrue(last(steve).startsWith("You claimed your grave for 1000.00."), last(steve));
        assertEquals(Material.AIR, at(0, 64, 0).getBlock().getType());
        assertTrue(graves().getActiveGraves().isEmpty());
        // One claim raises the next cost to 1000 × 1.5 = 1500.
        console.chat("Steve", "/grave cost");
        assertEquals("Your next claim costs 1500.00 (claims so far: 1).", last(steve));
    }

    @Test
    void claimRefusedToStrangerAndWithTooLittleMoney() {
        CraftPlayer steve = graveOf("Steve");
        CraftPlayer alex = console.join("Alex", false);
        console.money("Alex", 5000);
        // A stranger with enough money is still refused.
        console.click("Alex", at(0, 64, 0));
        assertEquals("This grave is not yours.", last(alex));

        // 999 is one short of the base cost of 1000.
        console.money("Steve", 999);
        console.click("Steve", at(0, 64, 0));
        assertEquals("You need 1000.00 to claim this grave (balance: 999.00, claims: 0).", last(steve));
        // Both balances are unchanged, so neither refusal took any money.
        assertEquals(999, console.money("Steve"));
        assertEquals(5000, console.money("Alex"));
        assertNull(steve.getInventory().getItem(3));
        assertNull(alex.getInventory().getItem(3));
        assertEquals(Material.BARREL, at(0, 64, 0).getBlock().getType());
        assertEquals(1, graves().getActiveGraves().size());
    }

    @Test
    void claimIsFreeWithEconomyDisabled() {
        CraftPlayer steve = graveOf("Steve");
        // Set on the live config, so it applies without a reload.
        plugin().getConfig().set("economy.enabled", false);
        console.money("Steve", 100);
        console.click("Steve", at(0, 64, 0));
        assertEquals("The economy is disabled here: graves are claimed for free.", last(steve));
        assertEquals(100, console.money("Steve"));
        assertEquals(new ItemStack(Material.DIAMOND, 5), steve.getInventory().getItem(3));
        assertEquals(Material.AIR, at(0, 64, 0).getBlock().getType());
    }

    @Test
    void claimRefusedWithoutEconomy() {
        // The server is rebuilt with three other plugins and no economy registered, so
        // EconomyManager finds no provider and isAvailable is false.
        console.stop();
        CraftServer server = new CraftServer(dir);
        server.addStandInPlugin(new GriefPrevention(), "GriefPrevention", "16.18");
        server.addStandInPlugin(new ItemsAdderPlugin(), "ItemsAdder", "4.0");
        server.addStandInPlugin(new NexoPlugin(), "Nexo", "1.0");
        // Loads the plugin from the compiled classes.
        server.loadPlugin(new File("target/classes"));
        console = new Console(server);

        CraftPlayer steve = graveOf("Steve");
        console.click("Steve", at(0, 64, 0));
        assertEquals("The economy is not available right now.", last(steve));
        assertNull(steve.getInventory().getItem(3));
        assertEquals(Material.BARREL, at(0, 64, 0).getBlock().getType());
    }
}
