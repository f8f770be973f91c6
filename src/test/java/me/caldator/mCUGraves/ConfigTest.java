/*
 * Tests how config.yml is read. An older file is upgraded while its own values are kept, /grave
 * reload applies edits on disk for admins only, and a grave-block value that is rejected falls
 * back to a barrel with a logged warning.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class ConfigTest extends ServerTest {

    private File configFile() {
        return new File(dir, "plugins/MCUGraves/config.yml");
    }

    @Test
    void olderConfigGainsMissingKeysAndKeepsItsValues() throws Exception {
        // Stopped so that the old file can be written before the plugin boots again.
        console.stop();
        // A version-5 file with only two settings; the boot has to add every missing key and raise
        // the version.
        Files.writeString(configFile().toPath(), "config-version: 5\nbase-cost: 250.0\n"
                + "grave-protection:\n  protection-radius: 5.0\n");
        console = Console.boot(dir, new File("target/classes"));

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(configFile());
        // Values written in the old file win over the defaults, and absent keys take the defaults.
        assertEquals(21, saved.getInt("config-version"));
        assertEquals(250.0, saved.getDouble("base-cost"));
        assertEquals(5.0, saved.getDouble("grave-protection.protection-radius"));
        assertTrue(saved.getBoolean("grave-protection.owner-invulnerability"));
        assertEquals(1.5, saved.getDouble("multiplier"));
        assertEquals("&aMCUGraves configuration reloaded.", saved.getString("messages.reload"));
        CraftPlayer steve = console.join("Steve", false);
        console.chat("Steve", "/grave cost");
        // The kept base-cost of 250 is what the running plugin charges, not only what it saved.
        assertEquals("Your next claim costs 250.00 (claims so far: 0).", last(steve));
    }

    @Test
    void reloadReadsChangedFileForOpsOnly() throws Exception {
        CraftPlayer steve = console.join("Steve", false);
        CraftPlayer admin = console.join("Admin", true);
        YamlConfiguration changed = YamlConfiguration.loadConfiguration(configFile());
        changed.set("base-cost", 400.0);
        // Edited on disk only; the running plugin keeps the old value until a reload.
        changed.save(configFile());

        console.chat("Steve", "/grave reload");
        assertEquals("No permission.", last(steve));
        console.chat("Steve", "/grave cost");
        // The refused reload changed nothing, so the cost is still the default 1000.
        assertEquals("Your next claim costs 1000.00 (claims so far: 0).", last(steve));

        console.chat("Admin", "/grave reload");
        assertEquals("MCUGraves configuration reloaded.", last(admin));
        console.chat("Steve", "/grave cost");
        assertEquals("Your next claim costs 400.00 (claims so far: 0).", last(steve));
    }

    @Test
    void invalidGraveBlockFallsBackToBarrelWithWarning() {
        console.join("Steve", false);
        // DIAMOND names an item with no block form; the warning below shows it is rejected when
        // the next grave is placed.
        plugin().getConfig().set("grave-block", "DIAMOND");
        console.give("Steve", Material.BREAD, 1, -1, null);
        console.die("Steve", null);
        assertEquals(Material.BARREL, at(0, 64, 0).getBlock().getType());
        // The fallback barrel still counts as a grave.
        assertTrue(graves().isGrave(at(0, 64, 0).getBlock()));
        assertTrue(server().getPrinted().contains(
                "[MCUGraves] WARN [Config] Invalid grave-block 'DIAMOND' — falling back to BARREL."));
    }
}
