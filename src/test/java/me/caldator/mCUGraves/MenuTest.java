package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {

    @Test
    void toggleMenuTurnsGravesOffAndOn() {
        CraftPlayer steve = console.join("Steve", false);
        console.chat("Steve", "/grave toggle");
        assertEquals(Material.LIME_DYE, steve.getOpenInventory().getTopInventory().getItem(11).getType());

        console.menu("Steve", 11);
        assertEquals("Graves turned off.", last(steve));
        assertEquals(Material.RED_DYE, steve.getOpenInventory().getTopInventory().getItem(11).getType());
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        assertTrue(graves().getActiveGraves().isEmpty());
        assertEquals(Material.DIAMOND, ((CraftWorld) at(0, 64, 0).getWorld()).getDroppedItems().get(0).getType());

        console.menu("Steve", 11);
        assertEquals("Graves turned on.", last(steve));
        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        assertTrue(graves().isGraveBlock(at(0, 64, 0)));
    }

    @Test
    void claimEffectMenuRefusesLockedEffectAndPlaysChosenOne() {
        CraftPlayer steve = console.join("Steve", false);
        File settings = new File(dir, "plugins/MCUGraves/player-settings.yml");
        String path = steve.getUniqueId() + ".claim-effect";
        console.chat("Steve", "/grave toggle");
        console.menu("Steve", 15);
        assertEquals("\u00a78Claim Effects", steve.getOpenInventory().getTitle());

        // totem needs mcugrave.effect.totem, which only ops have.
        console.menu("Steve", 14);
        assertEquals("No permission.", last(steve));
        assertNull(YamlConfiguration.loadConfiguration(settings).getString(path));

        console.menu("Steve", 10);
        assertEquals("Selected: Hearts", last(steve));
        assertEquals("hearts", YamlConfiguration.loadConfiguration(settings).getString(path));

        console.give("Steve", Material.DIAMOND, 1, -1, null);
        console.die("Steve", null);
        console.money("Steve", 1000);
        console.click("Steve", at(0, 64, 0));
        assertEquals(List.of("particle HEART x30 at world 0.5 64.5 0.5"),
                ((CraftWorld) at(0, 64, 0).getWorld()).getParticles());
    }
}
