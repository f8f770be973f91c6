package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    File dir;

    @Test
    void serverLoadsPluginFromPluginYmlAndAnswersGraveList() {
        // The same start as the console's: stand-in plugins first, then this plugin's plugin.yml.
        Console console = Console.boot(dir, new File("target/classes"));
        assertTrue(new File(dir, "plugins/MCUGraves/config.yml").isFile());

        CraftPlayer steve = console.join("Steve", false);
        console.chat("Steve", "/grave list");
        assertEquals(List.of("You have 0 grave(s):"), steve.getMessages());
        console.stop();
    }
}
