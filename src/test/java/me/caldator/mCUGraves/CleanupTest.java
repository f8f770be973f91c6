/*
 * Tests that /grave cleanup removes only holograms whose grave is gone and leaves those of live
 * graves in place, checking the packets sent to the player.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.caldator.mCUGraves.util.LocationKey;

import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;

import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class CleanupTest extends ServerTest {

    @Test
    void cleanupRemovesOnlyHologramsWithoutGrave() {
        CraftPlayer steve = console.join("Steve", true);
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        console.tp("Steve", at(5, 64, 0));
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        // Waits just over one second so the tasks started on enable get to run.
        console.waitTicks(21);

        // Another plugin removes the first grave; its hologram stays behind.
        graves().removeGrave(new LocationKey("world", 0, 64, 0));
        // Cleared so that only the packets sent by cleanup are counted.
        steve.getPackets().clear();
        console.chat("Steve", "/grave cleanup");
        assertEquals("Removed 1 orphan hologram(s).", last(steve));
        assertEquals(1, steve.getPackets().size());
        // The orphan's three entity ids go out in a single remove packet.
        assertArrayEquals(new int[] {1000000, 1000001, 1000002},
                ((ClientboundRemoveEntitiesPacket) steve.getPackets().get(0)).getEntityIds());

        // A second run finds nothing and sends no packet, so the count stays at 1.
        console.chat("Steve", "/grave cleanup");
        assertEquals("Removed 0 orphan hologram(s).", last(steve));
        assertEquals(1, steve.getPackets().size());
        assertTrue(graves().isGraveBlock(at(5, 64, 0)));
    }
}
