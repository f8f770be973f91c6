package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTest {

    private CraftPlayer graveOf(String name) {
        CraftPlayer player = console.join(name, false);
        console.give(name, Material.DIAMOND, 1, -1, null);
        console.die(name, null);
        return player;
    }

    private static Material type(int x, int y, int z) {
        return at(x, y, z).getBlock().getType();
    }

    @Test
    void graveBlockIsNotBroken() {
        CraftPlayer steve = graveOf("Steve");
        assertTrue(console.breakBlock("Steve", at(0, 64, 0)).isCancelled());
        assertEquals(Material.BARREL, type(0, 64, 0));
        assertEquals("Right-click the grave to claim your items.", last(steve));
        assertEquals(1, graves().getActiveGraves().size());
    }

    @Test
    void explosionsSpareGraveAndBlocksWithinProtectionRadius() {
        graveOf("Steve");
        console.explode(at(0, 64, 0), 5);
        assertEquals(Material.BARREL, type(0, 64, 0));
        assertEquals(Material.STONE, type(0, 62, 0));
        assertEquals(Material.AIR, type(0, 60, 0));

        plugin().getConfig().set("grave-protection.explosion-protection", false);
        console.explode(at(0, 64, 0), 1);
        assertEquals(Material.AIR, type(0, 64, 0));
    }

    @Test
    void ownerNearHisGraveIsInvulnerableAndHarmless() {
        CraftPlayer steve = graveOf("Steve");
        console.join("Alex", false);
        console.give("Steve", Material.TNT, 1, 0, null);
        console.move("Steve", at(10, 64, 0));
        assertFalse(steve.isInvulnerable());
        console.move("Steve", at(2, 64, 0));
        assertTrue(steve.isInvulnerable());
        assertTrue(console.attack("Steve", "Alex").isCancelled());
        assertEquals("You cannot deal damage while inside your grave's protection zone.", last(steve));
        assertTrue(console.shoot("Steve").isCancelled());
        assertEquals("You cannot launch projectiles while inside your grave's protection zone.", last(steve));
        assertTrue(console.click("Steve", at(5, 63, 5)).isCancelled());
        assertEquals("You cannot use that item while inside your grave's protection zone.", last(steve));

        console.move("Steve", at(10, 64, 0));
        assertFalse(steve.isInvulnerable());
        assertFalse(console.attack("Steve", "Alex").isCancelled());
        assertFalse(console.shoot("Steve").isCancelled());
        assertFalse(console.click("Steve", at(5, 63, 5)).isCancelled());

        // The flag outlives the plugin, so a disable inside the zone must take it away.
        console.move("Steve", at(2, 64, 0));
        server().getPluginManager().disablePlugin(plugin());
        assertFalse(steve.isInvulnerable());
    }
}
