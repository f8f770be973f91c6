/*
 * Tests that the claim counts in an older deaths.yml are copied into claims.yml on the first start
 * and are not read again once claims.yml holds data.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataTest extends ServerTest {

    static final UUID STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));

    @BeforeEach
    @Override
    void start() {
        // The plugin starts once the old data files are in place.
    }

    /**
     * Boots the plugin, joins the player and returns the reply to /grave cost, which shows the
     * stored claim count.
     */
    String costAfterStart() {
        console = Console.boot(dir, new File("target/classes"));
        CraftPlayer steve = console.join("Steve", false);
        console.chat("Steve", "/grave cost");
        return last(steve);
    }

    @Test
    void oldDeathsAreCopiedIntoClaimsOnceOnly() throws IOException {
        File folder = new File(dir, "plugins/MCUGraves");
        folder.mkdirs();
        Files.writeString(new File(folder, "deaths.yml").toPath(), STEVE + ": 2\n");
        // Two old deaths count as two claims: 1000 × 1.5² = 2250.
        assertEquals("Your next claim costs 2250.00 (claims so far: 2).", costAfterStart());
        console.stop();

        // claims.yml now has data, so a changed deaths.yml is not read again.
        Files.writeString(new File(folder, "deaths.yml").toPath(), STEVE + ": 4\n");
        assertEquals("Your next claim costs 2250.00 (claims so far: 2).", costAfterStart());
    }
}
