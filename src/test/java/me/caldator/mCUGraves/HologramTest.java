package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;

import org.bukkit.Material;
import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class HologramTest extends ServerTest {

    private static final Class<?> ADD = ClientboundAddEntityPacket.class;
    private static final Class<?> DATA = ClientboundSetEntityDataPacket.class;
    private static final Class<?> REMOVE = ClientboundRemoveEntitiesPacket.class;
    private static final List<Class<?>> SPAWN = List.of(ADD, DATA, ADD, DATA, ADD, DATA);

    private static List<Class<?>> sent(CraftPlayer player) {
        List<Class<?>> kinds = player.getPackets().stream().<Class<?>>map(Object::getClass).toList();
        player.getPackets().clear();
        return kinds;
    }

    @Test
    void hologramShownOnlyWithinVisibilityRadius() {
        CraftPlayer steve = console.join("Steve", false);
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        console.move("Steve", at(40, 64, 0));
        CraftPlayer alex = console.join("Alex", false);
        assertEquals(SPAWN, sent(alex));
        assertTrue(alex.getPackets().isEmpty());
        console.waitTicks(20);
        assertEquals(List.of(), sent(steve));
        assertEquals(List.of(), sent(alex));

        console.move("Alex", at(40, 64, 0));
        console.waitTicks(20);
        assertEquals(List.of(REMOVE), sent(alex));
        console.move("Alex", at(3, 64, 0));
        console.waitTicks(20);
        assertEquals(SPAWN, sent(alex));
        console.quit("Alex");
        assertEquals(List.of(REMOVE), sent(alex));
    }

    @Test
    void hologramBackAfterRestartAndResentOnItsChunkLoad() {
        console.join("Steve", false);
        console.move("Steve", at(-20, 64, 5));
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        console.stop();
        console = Console.boot(dir, new File("target/classes"));

        CraftPlayer steve = console.join("Steve", false);
        List<Object> packets = List.copyOf(steve.getPackets());
        assertEquals(SPAWN, sent(steve));
        assertEquals(-19.5, ((ClientboundAddEntityPacket) packets.get(0)).getX());
        assertTrue(packets.get(1).toString().contains("Steve"), packets.get(1).toString());

        console.load("world", -1, 0);
        assertEquals(List.of(), sent(steve));
        // Block x -20 lies in chunk -2.
        console.load("world", -2, 0);
        packets = List.copyOf(steve.getPackets());
        assertEquals(List.of(REMOVE, ADD, DATA, ADD, DATA, ADD, DATA), sent(steve));
        assertArrayEquals(new int[] {1000000, 1000001, 1000002},
                ((ClientboundRemoveEntitiesPacket) packets.get(0)).getEntityIds());
    }
}
