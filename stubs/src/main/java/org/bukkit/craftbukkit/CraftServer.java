// Stand-in for CraftBukkit's CraftServer (Paper 1.21), written from the plugin's calls and the stand-in's needs.
package org.bukkit.craftbukkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The whole stand-in server: worlds, online players, plugins, commands, scheduler, and the print record. */
public class CraftServer implements Server {
    private static volatile CraftServer current;

    private final List<String> printed = new CopyOnWriteArrayList<>();
    private final File serverFolder;
    private final Logger logger = newLogger("Server");
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(logger);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleSender();

    public CraftServer(File serverFolder) {
        this.serverFolder = serverFolder;
        current = this;
        Bukkit.setServer(this);
        addWorld(new CraftWorld("world", World.Environment.NORMAL));
        addWorld(new CraftWorld("world_nether", World.Environment.NETHER));
        addWorld(new CraftWorld("world_the_end", World.Environment.THE_END));
    }

    private void addWorld(CraftWorld world) {
        worlds.put(world.getName().toLowerCase(Locale.ROOT), world);
        world.load(blocksFile(world));
    }

    /** Where a world keeps the blocks set in it, so a restart finds them where they were. */
    private File blocksFile(World world) {
        return new File(serverFolder, world.getName() + "/blocks.yml");
    }

    /** Prints a line without colour codes and adds it to the current server's record. */
    public static void print(String line) {
        String text = ChatColor.stripColor(line);
        synchronized (CraftServer.class) {
            System.out.println(text);
            CraftServer server = current;
            if (server != null) {
                server.printed.add(text);
            }
        }
    }

    /** Every line printed while this server was the current one (live; safe to read while tasks print). */
    public List<String> getPrinted() {
        return printed;
    }

    /** A logger whose lines are printed as "[name] message", "[name] WARN message" or "[name] ERROR message". */
    public static Logger newLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                Level level = record.getLevel();
                String tag = level == Level.WARNING ? "WARN " : level == Level.SEVERE ? "ERROR " : "";
                Throwable thrown = record.getThrown();
                String cause = thrown == null ? "" : ": " + thrown;
                print("[" + name + "] " + tag + formatter.formatMessage(record) + cause);
                if (thrown != null) {
                    thrown.printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    // ---- players and worlds

    public void addPlayer(CraftPlayer player) {
        synchronized (players) {
            players.put(player.getUniqueId(), player);
        }
    }

    public void removePlayer(CraftPlayer player) {
        synchronized (players) {
            players.remove(player.getUniqueId());
        }
    }

    /** A copy, in join order. */
    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    /** The online player of that name, ignoring case. */
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new CraftOfflinePlayer(id);
    }

    /** Names ignore case, as on CraftBukkit. */
    @Override
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("A menu needs a multiple of 9 slots from 9 to 54, not " + size);
        }
        return new Inventory(owner, size, title, InventoryType.CHEST);
    }

    /** Printed once as "[broadcast] text"; returns how many players are online. */
    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return getOnlinePlayers().size();
    }

    // ---- plugins

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /**
     * Loads the plugin in a jar or a classes directory: its plugin.yml, then its main class through a
     * class loader that asks the stand-in's loader first (so classes already on the class path are
     * used as they are), then onEnable.
     */
    public JavaPlugin loadPlugin(File jarOrClassesDir) {
        try {
            PluginDescriptionFile description;
            try (InputStream in = readEntry(jarOrClassesDir, "plugin.yml")) {
                if (in == null) {
                    throw new IllegalArgumentException("No plugin.yml in " + jarOrClassesDir);
                }
                description = new PluginDescriptionFile(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            ClassLoader loader = new URLClassLoader(new URL[] {jarOrClassesDir.toURI().toURL()},
                    CraftServer.class.getClassLoader());
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader)
                    .asSubclass(JavaPlugin.class);
            JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
            plugin.init(this, description, dataFolder(description.getName()), jarOrClassesDir);
            register(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot load the plugin in " + jarOrClassesDir, e);
        }
    }

    /** Registers and enables a plugin made in code (the stand-ins of Vault, GriefPrevention, ...). */
    public void addStandInPlugin(JavaPlugin plugin, String name, String version) {
        PluginDescriptionFile description = new PluginDescriptionFile(name, version, plugin.getClass().getName());
        plugin.init(this, description, dataFolder(name), null);
        register(plugin);
    }

    private File dataFolder(String pluginName) {
        return new File(new File(serverFolder, "plugins"), pluginName);
    }

    private void register(JavaPlugin plugin) {
        pluginManager.addPlugin(plugin);
        plugin.getDescription().getCommands().forEach((name, keys) -> {
            PluginCommand command = new PluginCommand(String.valueOf(keys.get("usage")), plugin);
            synchronized (commands) {
                commands.putIfAbsent(name.toLowerCase(Locale.ROOT), command);
            }
        });
        pluginManager.enablePlugin(plugin);
    }

    /** A file inside a jar or a directory, read into memory; null when absent. */
    public static InputStream readEntry(File jarOrDir, String name) {
        try {
            if (jarOrDir.isDirectory()) {
                File entry = new File(jarOrDir, name);
                return entry.isFile() ? new ByteArrayInputStream(Files.readAllBytes(entry.toPath())) : null;
            }
            try (ZipFile zip = new ZipFile(jarOrDir)) {
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) {
                    return null;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- commands

    @Override
    public PluginCommand getPluginCommand(String name) {
        synchronized (commands) {
            return commands.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Runs a command line (without the '/'). An executor returning false shows the usage; an
     * unknown command answers "Unknown command."; an executor that throws is logged and the
     * sender told, as on Paper.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            if (!command.getPlugin().isEnabled()) {
                throw new IllegalStateException("Cannot execute command '" + label + "' in plugin "
                        + command.getPlugin().getName() + " - plugin is disabled.");
            }
            if (!command.getExecutor().onCommand(sender, command, label, args)) {
                for (String line : command.getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in "
                    + command.getPlugin().getName(), e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /**
     * Completions for a command line (without the '/'): the arguments are split on spaces, so a
     * trailing space asks about an empty last argument.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || parts.length == 1) {
            return List.of();
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            return command.getTabCompleter().onTabComplete(sender, command, label, args);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception completing '" + commandLine + "' in "
                    + command.getPlugin().getName(), e);
            return List.of();
        }
    }

    // ---- time and shutdown

    /** Runs the scheduler that many ticks, each at the end of its own 50 ms of wall clock. */
    public void tick(int ticks) {
        long start = System.nanoTime();
        for (int i = 1; i <= ticks; i++) {
            long wait = start + i * 50_000_000L - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            scheduler.tick();
        }
    }

    /** Disables every plugin (the last loaded first), which also cancels their tasks, then saves the worlds. */
    public void stop() {
        pluginManager.disablePlugins();
        for (World world : worlds.values()) {
            try {
                ((CraftWorld) world).save(blocksFile(world));
            } catch (IOException e) {
                logger.warning("Could not save " + world.getName() + ": " + e.getMessage());
            }
        }
    }

    /** The console: prints what it is sent as "[console] text" and holds every permission. */
    private static final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }
}
