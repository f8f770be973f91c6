/*
 * Tests the scheduled reset of claim counts. Each test writes a config with resets on, claim files
 * with both players at three claims, and a last-reset time, then boots the plugin. It ticks the
 * scheduler and counts the printed reset broadcasts. A reset must fire once when it is due, never
 * again within the following ticks, and must zero every stored count.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CostResetTest extends ServerTest {

    static final String BROADCAST = "[broadcast] Grave claim costs have been reset for all players!";
    /**
     * Offline-mode UUIDs derived from the names, so the files written before boot match the
     * players who join.
     */
    static final UUID ALEX = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
    static final UUID STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));

    @BeforeEach
    @Override
    void start() {
        // The plugin starts in each test, once its files are written.
    }

    /** Starts with cost resets on for the period at time (HH:mm) and Steve and Alex at 3 claims; lastReset null means never. */
    void startWith(String period, LocalDateTime lastReset, String time) throws IOException {
        // Stops the plugin started earlier in the same test so that each call boots it fresh.
        if (console != null) {
            console.stop();
        }
        File folder = new File(dir, "plugins/MCUGraves");
        // Starts from the bundled config so that every other key keeps its default.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        config.set("cost-reset.enabled", true);
        config.set("cost-reset.period", period);
        config.set("cost-reset.time", time);
        // Today's weekday and day of month, so WEEKLY and MONTHLY periods fall on today.
        config.set("cost-reset.day-of-week", LocalDateTime.now().getDayOfWeek().name());
        config.set("cost-reset.day-of-month", LocalDateTime.now().getDayOfMonth());
        config.save(new File(folder, "config.yml"));
        Files.writeString(new File(folder, "claims.yml").toPath(), STEVE + ": 3\n" + ALEX + ": 3\n");
        long millis = lastReset == null ? 0 : lastReset.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The last reset is stored as epoch millis in the system zone, under __meta__ in
        // player-settings.yml.
        Files.writeString(new File(folder, "player-settings.yml").toPath(), "__meta__:\n  last-cost-reset: " + millis + "\n");
        console = Console.boot(dir, new File("target/classes"));
    }

    /**
     * Ticks the scheduler the given number of times and counts every broadcast printed so far, so
     * a second call that returns the same number means no further reset.
     */
    long resetsAfter(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server().getScheduler().tick();
        }
        return server().getPrinted().stream().filter(BROADCAST::equals).count();
    }

    @Test
    void dueResetZeroesEveryClaimCountAndBroadcasts() throws IOException {
        startWith("WEEKLY", null, "00:00");
        CraftPlayer steve = console.join("Steve", false);
        console.chat("Steve", "/grave cost");
        // Three claims give 1000 × 1.5³ = 3375.
        assertEquals("Your next claim costs 3375.00 (claims so far: 3).", last(steve));

        // The reset fires within 600 ticks, which is thirty seconds.
        assertEquals(1, resetsAfter(600));
        console.chat("Steve", "/grave cost");
        // After the reset the count is 0 and the cost falls back to the base 1000.
        assertEquals("Your next claim costs 1000.00 (claims so far: 0).", last(steve));
        YamlConfiguration claims = YamlConfiguration.loadConfiguration(new File(dir, "plugins/MCUGraves/claims.yml"));
        // A default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, claims.getInt(STEVE.toString(), -1));
        assertEquals(0, claims.getInt(ALEX.toString(), -1));
    }

    @Test
    void resetIsDueOnePeriodAfterTheLastAndNotRightAfterIt() throws IOException {
        // Each period's moment is today at 00:00, so whether it is due does not hang on the time of day.
        LocalDateTime now = LocalDateTime.now();
        // A last reset one full period ago leaves exactly one reset due.
        startWith("DAILY", now.minusDays(1), "00:00");
        assertEquals(1, resetsAfter(600));
        // The count stays at 1, so the reset just done does not fire again.
        assertEquals(1, resetsAfter(1200));

        startWith("WEEKLY", now.minusWeeks(1), "00:00");
        assertEquals(1, resetsAfter(600));
        assertEquals(1, resetsAfter(1200));

        startWith("MONTHLY", now.minusMonths(1), "00:00");
        assertEquals(1, resetsAfter(600));
        assertEquals(1, resetsAfter(1200));

        // A last reset just before this minute's reset time on the period's own day (the 28th at
        // most for MONTHLY) leaves that reset due.
        LocalDateTime moment = now.truncatedTo(ChronoUnit.MINUTES);
        // The reset time is set to the current minute, so this period's moment is now.
        String time = moment.format(DateTimeFormatter.ofPattern("HH:mm"));
        startWith("DAILY", moment.minusSeconds(1), time);
        assertEquals(1, resetsAfter(600));
        startWith("WEEKLY", moment.minusSeconds(1), time);
        assertEquals(1, resetsAfter(600));
        // Moves the last reset to that day of the current month, one second before the reset time.
        startWith("MONTHLY", moment.withDayOfMonth(Math.min(moment.getDayOfMonth(), 28)).minusSeconds(1), time);
        assertEquals(1, resetsAfter(600));
    }
}
