package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The update check asks a small HTTP server on the loopback address, through the
 * mcugraves.version-url setting.
 */
class VersionCheckTest extends ServerTest {

    private HttpServer http;
    private String published;
    private String setting;

    @BeforeEach
    @Override
    void start() {
        // The plugin starts in each test, once the answer is known.
    }

    @AfterEach
    void stopHttp() {
        http.stop(0);
        System.setProperty("mcugraves.version-url", setting);
    }

    private void startWithPublishedVersion(String version) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version.json", exchange -> {
            byte[] body = ("{\"version\": \"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        setting = System.getProperty("mcugraves.version-url");
        System.setProperty("mcugraves.version-url",
                "http://127.0.0.1:" + http.getAddress().getPort() + "/version.json");
        console = Console.boot(dir, new File("target/classes"));
        published = version;
    }

    @Test
    void newerVersionShowsBannerAndTellsAdminsOnJoin() throws Exception {
        startWithPublishedVersion("9.9");
        for (int i = 0; i < 100 && !server().getPrinted().contains(banner()); i++) {
            console.waitTicks(1);
        }
        assertTrue(server().getPrinted().contains(banner()));

        CraftPlayer admin = console.join("Admin", true);
        CraftPlayer steve = console.join("Steve", false);
        console.waitTicks(41);
        assertTrue(admin.getMessages().contains(" Latest version: 9.9"));
        assertEquals(0, steve.getMessages().size());
    }

    @Test
    void sameVersionShowsNothing() throws Exception {
        startWithPublishedVersion("1.0.0");
        console.waitTicks(20);
        CraftPlayer admin = console.join("Admin", true);
        console.waitTicks(41);
        assertEquals(0, admin.getMessages().size());
        assertTrue(server().getPrinted().stream().noneMatch(line -> line.contains("new version")));
    }

    private String banner() {
        return "[MCUGraves] WARN  Latest version  : " + published;
    }
}
