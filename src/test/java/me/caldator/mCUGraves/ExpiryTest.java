package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.caldator.mCUGraves.api.GraveExpireEvent;
import me.caldator.mCUGraves.model.Grave;

import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class ExpiryTest extends ServerTest {

    public static class Expired implements Listener {
        final List<Grave> graves = new ArrayList<>();

        @EventHandler
        public void on(GraveExpireEvent event) {
            graves.add(event.getGrave());
        }
    }

    @Test
    void graveGoesAfterItsTimeAndOwnerIsToldWhileAndAfter() {
        plugin().getConfig().set("grave-expiry.enabled", true);
        plugin().getConfig().set("grave-expiry.time-seconds", 3);
        Expired expired = new Expired();
        server().getPluginManager().registerEvents(expired, plugin());
        CraftPlayer steve = console.join("Steve", false);
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        Grave grave = graves().getGraves(steve.getUniqueId()).get(0);

        console.waitTicks(20);
        assertEquals("Grave expires in 00:01. Claim cost: 1000.00", steve.getActionBars().get(0));
        assertEquals(Material.BARREL, at(0, 64, 0).getBlock().getType());
        assertTrue(expired.graves.isEmpty());

        console.waitTicks(60);
        assertEquals(Material.AIR, at(0, 64, 0).getBlock().getType());
        assertTrue(graves().getActiveGraves().isEmpty());
        assertEquals(List.of(grave.getId()), expired.graves.stream().map(Grave::getId).toList());
        assertEquals("Your grave expired.", last(steve));
    }
}
