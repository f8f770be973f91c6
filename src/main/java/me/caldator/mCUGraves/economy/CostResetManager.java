package me.caldator.mCUGraves.economy;

import java.io.File;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.caldator.mCUGraves.data.DataManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Resets all players' grave-claim cost counters on a configurable DAILY, WEEKLY,
 * or MONTHLY schedule.
 *
 * <h3>How it works</h3>
 * {@link #start()} begins a repeating Bukkit task that fires every 60 seconds.
 * Each tick it checks whether the configured reset moment has already passed
 * since the last stored reset time (kept by {@link DataManager}).  When the
 * reset is due, {@link #doReset()} sets the claim counter of every UUID found
 * in {@code claims.yml} to zero, then records the reset timestamp.
 *
 * <h3>Configuration keys (config.yml)</h3>
 * <pre>
 * cost-reset:
 *   enabled: false
 *   period: WEEKLY     # DAILY | WEEKLY | MONTHLY
 *   time: "00:00"      # HH:mm in the server's local timezone
 *   day-of-week: MON   # used when period=WEEKLY (MON/TUE/… or full name)
 *   day-of-month: 1    # used when period=MONTHLY (1–28)
 * </pre>
 */
public final class CostResetManager {

    /** Formatter used to parse the configured reset time string (HH:mm). */
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    private final JavaPlugin plugin;
    private final DataManager dataManager;

    /** The cost-reset tick task — null when disabled or stopped. */
    private BukkitTask checkerTask;

    public CostResetManager(JavaPlugin plugin, DataManager dataManager) {
        this.plugin      = plugin;
        this.dataManager = dataManager;
    }

    // ── lifecycle ────────────────────────────────────────────────────────────

    /**
     * Starts the periodic checker unless {@code cost-reset.enabled} is {@code false}.
     */
    public void start() {
        if (!isEnabled()) return;

        // Check every 60 seconds (1200 ticks), first check after 30 seconds.
        checkerTask = Bukkit.getScheduler().runTaskTimer(plugin, this::checkAndReset, 600L, 1200L);
        plugin.getLogger().info("[CostReset] Scheduled cost-reset checker ("
                + getPeriodLabel() + " at " + getTimeString() + ").");
    }

    /**
     * Cancels the checker task if it is running.
     */
    public void stop() {
        if (checkerTask != null && !checkerTask.isCancelled()) {
            checkerTask.cancel();
            checkerTask = null;
        }
    }

    // ── scheduler callback ────────────────────────────────────────────────────

    /**
     * Called every 60 seconds.  Compares the current local time against the
     * next scheduled reset moment, which is computed from the stored
     * last-reset epoch-millis.  If the current time is at or past
     * that moment, runs {@link #doReset()}.
     */
    private void checkAndReset() {
        FileConfiguration cfg = plugin.getConfig();
        // Re-read on every tick, so turning the setting off and reloading the config stops resets
        // even though the task keeps running.
        if (!cfg.getBoolean("cost-reset.enabled", false)) return;

        // Uses the system default zone, the same zone used to convert the stored timestamp, so
        // both sides of the comparison are in the same local time.
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime nextReset = computeNextReset(cfg, dataManager.getLastCostReset());

        if (nextReset == null) return;           // config error already logged
        // A reset fires on the first tick at or past the moment. If the server was offline across
        // several periods, only one reset happens, because doReset stores the current time as the
        // new anchor.
        if (now.isBefore(nextReset)) return;     // not yet time

        doReset();
    }

    // ── core reset logic ──────────────────────────────────────────────────────

    /**
     * Zeroes the claim counter for every UUID in {@code claims.yml} and updates
     * the last cost-reset timestamp.  Then sends the configured broadcast, or,
     * if that is empty, the personal notice to each online player.
     */
    private void doReset() {
        // Zero-out every stored UUID.
        Map<UUID, Integer> allClaims = buildAllClaimsMap();
        int count = 0;
        // The count covers every stored UUID, including ones already at zero.
        for (UUID uuid : allClaims.keySet()) {
            dataManager.setClaims(uuid, 0);
            count++;
        }

        // Persist the reset timestamp.
        dataManager.setLastCostReset(System.currentTimeMillis());

        plugin.getLogger().info("[CostReset] Reset claim cost counter for " + count + " player(s).");

        // Broadcast to online players.
        FileConfiguration cfg = plugin.getConfig();
        String broadcastMsg = colorize(cfg.getString("messages.cost-reset-broadcast",
                "&aGrave claim costs have been reset for all players!"));
        String personalMsg  = colorize(cfg.getString("messages.cost-reset-notify",
                "&aYour grave claim cost has been reset to the base price."));

        // An empty broadcast message switches to per-player notices. If both messages are empty,
        // nothing is sent.
        if (!broadcastMsg.isEmpty()) {
            Bukkit.broadcastMessage(broadcastMsg);
        } else {
            // No server-wide broadcast — notify each online player individually.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!personalMsg.isEmpty()) p.sendMessage(personalMsg);
            }
        }
    }

    // ── schedule math ─────────────────────────────────────────────────────────

    /**
     * Computes the next reset moment as a {@link LocalDateTime} based on the
     * configured period and the last-reset epoch-millis.
     *
     * <p>When {@code lastResetMs} is {@code 0} (never reset), the epoch day is
     * used as the anchor, so the returned moment is already in the past.
     *
     * @param cfg          the plugin config
     * @param lastResetMs  epoch-millis from {@link DataManager#getLastCostReset()}
     * @return the next scheduled {@link LocalDateTime}, or {@code null} on config error
     */
    private LocalDateTime computeNextReset(FileConfiguration cfg, long lastResetMs) {
        // Parse the configured wall-clock time.
        String timeStr = cfg.getString("cost-reset.time", "00:00");
        LocalTime resetTime;
        try {
            // Surrounding spaces are accepted. Any value that fails to parse falls back to
            // midnight instead of disabling resets.
            resetTime = LocalTime.parse(timeStr.trim(), TIME_FMT);
        } catch (Exception e) {
            plugin.getLogger().warning("[CostReset] Invalid cost-reset.time '" + timeStr
                    + "'. Expected HH:mm format. Using 00:00.");
            resetTime = LocalTime.MIDNIGHT;
        }

        // Uppercased with the ROOT locale, so "weekly" in the config matches and the result does
        // not depend on the server locale.
        String period = cfg.getString("cost-reset.period", "WEEKLY").toUpperCase(Locale.ROOT);

        // Anchor point for scheduling: the day we last reset, or the epoch day
        // for a server that has never reset.
        LocalDateTime lastReset = (lastResetMs == 0L)
                ? LocalDateTime.of(LocalDate.ofEpochDay(0), LocalTime.MIDNIGHT)
                : LocalDateTime.ofInstant(Instant.ofEpochMilli(lastResetMs), ZoneId.systemDefault());

        LocalDateTime nextReset;

        switch (period) {
            case "DAILY" -> {
                // The day of the last reset at resetTime, or the day after when that moment is not
                // after the last reset.
                LocalDate base = lastReset.toLocalDate();
                if (!LocalDateTime.of(base, resetTime).isAfter(lastReset)) base = base.plusDays(1);
                // A reset done late in the day still schedules the next one for the following day
                // at resetTime, not 24 hours later.
                nextReset = LocalDateTime.of(base, resetTime);
            }
            case "WEEKLY" -> {
                DayOfWeek dow = parseDayOfWeek(cfg.getString("cost-reset.day-of-week", "MON"));
                // Start searching from the day of the last reset.
                LocalDate base = lastReset.toLocalDate();
                // A reset done on the target weekday at or after resetTime is not matched again
                // that same day. With MON, a Monday reset gives the following Monday, unless it ran
                // before resetTime.
                LocalDate target = base.with(TemporalAdjusters.nextOrSame(dow));
                if (!LocalDateTime.of(target, resetTime).isAfter(lastReset)) target = target.plusWeeks(1);
                nextReset = LocalDateTime.of(target, resetTime);
            }
            case "MONTHLY" -> {
                // Clamped to 1–28 because every month has a 28th, so withDayOfMonth below never
                // throws. For example, 31 becomes 28 and 0 becomes 1.
                int dom = Math.min(Math.max(cfg.getInt("cost-reset.day-of-month", 1), 1), 28);
                // That day in the month of the last reset, or in the next month when that moment is
                // not after the last reset.
                LocalDate base = lastReset.toLocalDate().withDayOfMonth(dom);
                if (!LocalDateTime.of(base, resetTime).isAfter(lastReset)) base = base.plusMonths(1);
                // A reset on the 15th with day-of-month 1 gives the 1st of the next month; a reset
                // on the 10th with day-of-month 15 gives the 15th of the same month.
                nextReset = LocalDateTime.of(base, resetTime);
            }
            default -> {
                plugin.getLogger().warning("[CostReset] Unknown cost-reset.period '" + period
                        + "'. Expected DAILY, WEEKLY, or MONTHLY.");
                return null;
            }
        }

        return nextReset;
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /**
     * Builds a map of all UUIDs recorded in {@code claims.yml} to their claim
     * counts, so that offline players are reset as well.
     */
    private Map<UUID, Integer> buildAllClaimsMap() {
        // Re-read from disk to get every stored player.
        File claimsFile = new File(plugin.getDataFolder(), "claims.yml");
        // Only UUIDs present in the file on disk are zeroed. Players with no entry there are left
        // untouched.
        YamlConfiguration claimsCfg = YamlConfiguration.loadConfiguration(claimsFile);

        Map<UUID, Integer> map = new HashMap<>();
        // Only top-level keys are read. Keys that are not valid UUIDs are skipped silently.
        for (String key : claimsCfg.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                map.put(uuid, claimsCfg.getInt(key, 0));
            } catch (IllegalArgumentException ignored) {
                // skip non-UUID keys
            }
        }
        return map;
    }

    private boolean isEnabled() {
        return plugin.getConfig().getBoolean("cost-reset.enabled", false);
    }

    private String getPeriodLabel() {
        return plugin.getConfig().getString("cost-reset.period", "WEEKLY").toUpperCase(Locale.ROOT);
    }

    private String getTimeString() {
        return plugin.getConfig().getString("cost-reset.time", "00:00");
    }

    /**
     * Parses a day-of-week string in either three-letter abbreviation form (MON,
     * TUE …) or full English name (MONDAY, TUESDAY …), case-insensitively.
     *
     * @param raw the raw config value
     * @return the matching {@link DayOfWeek}, defaulting to Monday on failure
     */
    private DayOfWeek parseDayOfWeek(String raw) {
        if (raw == null) return DayOfWeek.MONDAY;
        // Matching ignores case and surrounding spaces. Anything unrecognised, including null,
        // gives Monday.
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "MON", "MONDAY"     -> DayOfWeek.MONDAY;
            case "TUE", "TUESDAY"    -> DayOfWeek.TUESDAY;
            case "WED", "WEDNESDAY"  -> DayOfWeek.WEDNESDAY;
            case "THU", "THURSDAY"   -> DayOfWeek.THURSDAY;
            case "FRI", "FRIDAY"     -> DayOfWeek.FRIDAY;
            case "SAT", "SATURDAY"   -> DayOfWeek.SATURDAY;
            case "SUN", "SUNDAY"     -> DayOfWeek.SUNDAY;
            default -> {
                plugin.getLogger().warning("[CostReset] Unknown day-of-week '" + raw
                        + "'. Defaulting to MONDAY.");
                yield DayOfWeek.MONDAY;
            }
        };
    }

    private String colorize(String s) {
        // A null value becomes an empty string, which the isEmpty checks treat as "send nothing".
        return s == null ? "" : ChatColor.translateAlternateColorCodes('&', s);
    }
}
