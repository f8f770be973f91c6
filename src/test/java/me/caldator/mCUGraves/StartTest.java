package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void firstStartWritesConfigAndGravesSurviveRestart() {
        // ServerTest starts the server as the console does: stand-in plugins, then this plugin's plugin.yml.
        assertTrue(new File(dir, "plugins/MCUGraves/config.yml").isFile());
        CraftPlayer steve = console.join("Steve", false);
        console.chat("Steve", "/grave list");
        assertEquals(List.of("You have 0 grave(s):"), steve.getMessages());

        console.give("Steve", Material.DIAMOND, 3, -1, null);
        console.give("Steve", Material.IRON_HELMET, 1, 39, null);
        console.die("Steve", null);
        // Stopped long before the delayed save would run: only onDisable writes the graves.
        console.stop();
        assertTrue(new File(dir, "plugins/MCUGraves/graves.yml").isFile());

        console = Console.boot(dir, new File("target/classes"));
        steve = console.join("Steve", false);
        console.chat("Steve", "/grave list");
        assertEquals(List.of("You have 1 grave(s):", "- Steve @ world,0,64,0"), steve.getMessages());

        plugin().getConfig().set("economy.enabled", false);
        console.click("Steve", at(0, 64, 0));
        ItemStack[] inv = steve.getInventory().getContents();
        assertEquals(List.of("0 DIAMOND x3", "39 IRON_HELMET x1"), IntStream.range(0, inv.length)
                .filter(slot -> inv[slot] != null).mapToObj(slot -> slot + " " + inv[slot]).toList());
        assertFalse(graves().isGraveBlock(at(0, 64, 0)));
    }
}
