package me.caldator.mCUGraves;

import java.io.File;

import me.caldator.mCUGraves.grave.GraveManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin in the stand-in server as the console does, and drives it with the console's
 * own calls.
 */
abstract class ServerTest {

    @TempDir
    File dir;

    Console console;

    @BeforeEach
    void start() {
        console = Console.boot(dir, new File("target/classes"));
    }

    @AfterEach
    void stop() {
        console.stop();
    }

    CraftServer server() {
        return (CraftServer) Bukkit.getServer();
    }

    MCUGraves plugin() {
        return (MCUGraves) Bukkit.getPluginManager().getPlugin("MCUGraves");
    }

    GraveManager graves() {
        return plugin().getGraveManager();
    }

    static String last(CraftPlayer player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    static Location at(int x, int y, int z) {
        return new Location(Bukkit.getWorld("world"), x, y, z);
    }
}
