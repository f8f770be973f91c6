// Stand-in for the Paper server's console: one action per line (players, blocks, events, time) drives the stand-in server.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.nexomc.nexo.NexoPlugin;
import dev.lone.itemsadder.api.ItemsAdderPlugin;
import me.ryanhamshire.GriefPrevention.GriefPrevention;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.entity.CraftArrow;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class Console {
    private final CraftServer server;
    // A player who quits and joins again in the same run is the same object, so he keeps his place and items.
    private final Map<String, CraftPlayer> known = new HashMap<>();
    private boolean stopped;

    public Console(CraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) throw new IllegalArgumentException("usage: java -jar stand-in-server.jar PLUGIN.jar [input-file]");
        Console console = boot(new File(System.getProperty("standin.dir", ".")), new File(args[0]));
        try (BufferedReader in = args.length > 1 ? Files.newBufferedReader(Path.of(args[1]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            console.run(in);
        }
        // Input ending without "stop" still disables the plugin, so its data is saved.
        if (!console.stopped) console.stop();
        // Async task threads must not keep the process alive once the session is over.
        System.exit(0);
    }

    /** The server as the start command sets it up; the plugins beside it come first, since its onEnable looks them up. */
    public static Console boot(File serverFolder, File pluginJar) {
        CraftServer server = new CraftServer(serverFolder);
        server.addStandInPlugin(new Vault(), "Vault", "1.7");
        server.addStandInPlugin(new GriefPrevention(), "GriefPrevention", "16.18");
        server.addStandInPlugin(new ItemsAdderPlugin(), "ItemsAdder", "4.0");
        server.addStandInPlugin(new NexoPlugin(), "Nexo", "1.0");
        server.loadPlugin(pluginJar);
        return new Console(server);
    }

    public void run(BufferedReader in) throws IOException {
        for (String line; !stopped && (line = in.readLine()) != null; ) line(line);
    }

    public void line(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        CraftServer.print("> " + text);
        try {
            // The raw line keeps its trailing space: "tab NAME /grave " asks for the next argument.
            dispatch(text.split("\\s+"), line.stripLeading());
        } catch (RuntimeException e) {
            CraftServer.print("[console] error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    private void dispatch(String[] a, String raw) {
        int need = switch (a[0]) {
            case "join", "quit", "money", "die", "use", "shoot", "inv", "wait" -> 2;
            case "give", "attack", "chat", "tab", "menu" -> 3;
            case "perm", "block", "load" -> 4;
            case "move", "tp", "click", "break", "explode", "set" -> 5;
            case "claim" -> 6;
            default -> 1;
        };
        if (a.length < need) throw new IllegalArgumentException("missing arguments for " + a[0]);
        switch (a[0]) {
            case "join" -> join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
            case "quit" -> quit(a[1]);
            case "perm" -> perm(a[1], a[2], Boolean.parseBoolean(a[3]));
            case "give" -> {
                String id = a.length > 3 && a[a.length - 1].contains(":") ? a[a.length - 1] : null;
                int numbers = a.length - 3 - (id == null ? 0 : 1);
                give(a[1], material(a[2]), numbers > 0 ? Integer.parseInt(a[3]) : 1, numbers > 1 ? Integer.parseInt(a[4]) : -1, id);
            }
            case "money" -> {
                if (a.length > 2) money(a[1], Double.parseDouble(a[2]));
                else money(a[1]);
            }
            case "move" -> move(a[1], at(a, 2, 5, online(a[1]).getWorld()));
            case "tp" -> tp(a[1], at(a, 2, 5, online(a[1]).getWorld()));
            case "die" -> die(a[1], rest(raw, 2).isBlank() ? null : rest(raw, 2).strip());
            case "click" -> click(a[1], at(a, 2, 5, online(a[1]).getWorld()));
            case "use" -> use(a[1]);
            case "break" -> breakBlock(a[1], at(a, 2, 5, online(a[1]).getWorld()));
            case "explode" -> explode(at(a, 1, 5, world("world")), Double.parseDouble(a[4]));
            case "attack" -> attack(a[1], a[2]);
            case "shoot" -> shoot(a[1]);
            case "chat" -> chat(a[1], rest(raw, 2));
            case "tab" -> tab(a[1], rest(raw, 2));
            case "menu" -> menu(a[1], Integer.parseInt(a[2]));
            case "set" -> set(at(a, 1, 5, world("world")), material(a[4]));
            case "block" -> block(at(a, 1, 4, world("world")));
            case "claim" -> claim(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
            case "load" -> load(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            case "inv" -> inv(a[1]);
            case "wait" -> waitTicks(Integer.parseInt(a[1]));
            case "stop" -> stop();
            default -> server.dispatchCommand(server.getConsoleSender(), stripSlash(raw.strip()));
        }
    }

    public CraftPlayer join(String name, boolean op) {
        if (server.getPlayerExact(name) != null) throw new IllegalStateException(name + " is already online");
        CraftPlayer player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                key -> new CraftPlayer(name, op, new Location(world("world"), 0.5, 64, 0.5)));
        player.setOp(op);
        player.setOnline(true);
        server.addPlayer(player);
        fire(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        CraftPlayer player = online(name);
        fire(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOnline(false);
        server.removePlayer(player);
    }

    public void perm(String name, String node, boolean value) {
        online(name).setPermission(node, value);
    }

    /** slot -1 adds the item as a pickup would; customId is null, "ia:ID" or "nexo:ID". */
    public ItemStack give(String name, Material material, int amount, int slot, String customId) {
        CraftPlayer player = online(name);
        ItemStack item = new ItemStack(material, amount);
        if (customId != null) {
            String namespace = customId.startsWith("ia:") ? "itemsadder" : customId.startsWith("nexo:") ? "nexo" : null;
            ItemMeta meta = item.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(found(namespace, "not ia:ID or nexo:ID: " + customId), "id"),
                    PersistentDataType.STRING, customId.substring(customId.indexOf(':') + 1));
            item.setItemMeta(meta);
        }
        if (slot >= 0) {
            player.getInventory().setItem(slot, item);
        } else {
            // Items that do not fit are only printed; a pickup on Paper leaves what does not fit
            // lying on the ground.
            player.getInventory().addItem(item).values().forEach(left -> CraftServer.print("[console] no room for " + left));
        }
        return item;
    }

    public double money(String name) {
        CraftPlayer player = online(name);
        double balance = economy().getBalance(player);
        CraftServer.print("[" + player.getName() + " balance] " + num(balance));
        return balance;
    }

    public double money(String name, double amount) {
        ((MemoryEconomy) economy()).setBalance(online(name), amount);
        return money(name);
    }

    public PlayerMoveEvent move(String name, Location to) {
        CraftPlayer player = online(name);
        World from = player.getWorld();
        PlayerMoveEvent event = fire(new PlayerMoveEvent(player, player.getLocation(), to.clone()));
        // A cancelled move still puts the player at the event's destination here; Paper instead
        // sends the player back to where the move began.
        player.setLocation(event.getTo());
        changedWorld(player, from);
        return event;
    }

    public void tp(String name, Location to) {
        CraftPlayer player = online(name);
        World from = player.getWorld();
        player.teleport(to);
        changedWorld(player, from);
    }

    /** message null gives "NAME died". */
    public PlayerDeathEvent die(String name, String message) {
        CraftPlayer player = online(name);
        Location where = player.getLocation();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && !item.getType().isAir()) drops.add(item.clone());
        }
        PlayerDeathEvent event = fire(new PlayerDeathEvent(player, drops, message != null ? message : player.getName() + " died"));
        CraftServer.print("[" + player.getName() + "] died: " + event.getDeathMessage());
        if (!event.getKeepInventory()) {
            player.getInventory().clear();
            event.getDrops().forEach(drop -> where.getWorld().dropItemNaturally(where, drop));
        }
        if (event.getKeepInventory() || event.getDrops().isEmpty()) CraftServer.print("[world] nothing dropped");
        return event;
    }

    public PlayerInteractEvent click(String name, Location block) {
        CraftPlayer player = online(name);
        return fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, held(player), block.getBlock(), EquipmentSlot.HAND));
    }

    public PlayerInteractEvent use(String name) {
        CraftPlayer player = online(name);
        return fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held(player), null, EquipmentSlot.HAND));
    }

    public BlockBreakEvent breakBlock(String name, Location at) {
        BlockBreakEvent event = fire(new BlockBreakEvent(at.getBlock(), online(name)));
        // Breaking only turns the block to air with no item drops, unlike Paper, which drops the
        // block's items unless the event turns drops off.
        if (!event.isCancelled()) event.getBlock().setType(Material.AIR);
        return event;
    }

    /** Every non-air block whose offset from the centre block lies within the radius. */
    public EntityExplodeEvent explode(Location center, double radius) {
        World world = center.getWorld();
        int r = (int) Math.ceil(radius);
        List<Block> blocks = new ArrayList<>();
        for (int x = -r; x <= r; x++) {
            for (int y = Math.max(-r, world.getMinHeight() - center.getBlockY());
                    y <= r && center.getBlockY() + y < world.getMaxHeight(); y++) {
                for (int z = -r; z <= r; z++) {
                    Block block = world.getBlockAt(center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
                    // Blocks are chosen by distance alone, so any non-air block in the sphere is
                    // caught whatever its blast resistance; Paper's explosion traces rays that
                    // blast-resistant blocks stop.
                    if (x * x + y * y + z * z <= radius * radius && !block.getType().isAir()) blocks.add(block);
                }
            }
        }
        Entity creeper = new CraftEntity(EntityType.CREEPER, center.clone());
        EntityExplodeEvent event = fire(new EntityExplodeEvent(creeper, blocks));
        // The removed blocks drop nothing and no entity is harmed, whereas Paper drops a share of
        // the blocks by the event's yield and damages nearby entities.
        event.blockList().forEach(block -> block.setType(Material.AIR));
        return event;
    }

    /** target is an online player's name, else an entity type (e.g. zombie) standing where the attacker is. */
    public EntityDamageByEntityEvent attack(String name, String target) {
        CraftPlayer attacker = online(name);
        Entity victim = Objects.requireNonNullElseGet(server.getPlayerExact(target),
                () -> new CraftEntity(EntityType.valueOf(target.toUpperCase(Locale.ROOT)), attacker.getLocation()));
        // Only the event is fired; the victim takes no damage afterwards, unlike Paper, which
        // applies the damage when the event is not cancelled.
        return fire(new EntityDamageByEntityEvent(attacker, victim));
    }

    public ProjectileLaunchEvent shoot(String name) {
        CraftPlayer player = online(name);
        // The arrow is never added to a world or moved; only the launch event is fired.
        return fire(new ProjectileLaunchEvent(new CraftArrow(player, player.getLocation())));
    }

    /** command with or without its leading '/'. */
    public boolean chat(String name, String command) {
        // The line goes straight to the command executor, without the PlayerCommandPreprocessEvent
        // that Paper fires for a player's command.
        return server.dispatchCommand(online(name), stripSlash(command.strip()));
    }

    public List<String> tab(String name, String command) {
        CraftPlayer player = online(name);
        List<String> options = server.tabComplete(player, stripSlash(command.stripLeading()));
        CraftServer.print("[" + player.getName() + " tab] " + String.join(", ", options));
        return options;
    }

    public InventoryClickEvent menu(String name, int slot) {
        CraftPlayer player = online(name);
        InventoryView view = found(player.getOpenInventory(), player.getName() + " has no menu open");
        return fire(new InventoryClickEvent(view, slot));
    }

    public void set(Location at, Material material) {
        at.getBlock().setType(material);
    }

    public Material block(Location at) {
        Block block = at.getBlock();
        CraftServer.print("[world] block " + block.getX() + " " + block.getY() + " " + block.getZ() + " "
                + block.getWorld().getName() + " is " + block.getType());
        return block.getType();
    }

    /** The owner need not have joined: his UUID is the one CraftPlayer gives that name. */
    public void claim(String owner, int x1, int z1, int x2, int z2) {
        GriefPrevention gp = (GriefPrevention) found(server.getPluginManager().getPlugin("GriefPrevention"), "no GriefPrevention");
        gp.addClaim(UUID.nameUUIDFromBytes(("OfflinePlayer:" + owner).getBytes(StandardCharsets.UTF_8)), "world", x1, z1, x2, z2);
    }

    public ChunkLoadEvent load(String world, int cx, int cz) {
        return fire(new ChunkLoadEvent(world(world).getChunkAt(cx, cz)));
    }

    public void inv(String name) {
        CraftPlayer player = online(name);
        String tag = "[" + player.getName() + " inv] ";
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null && !contents[slot].getType().isAir()) CraftServer.print(tag + "slot " + slot + " " + describe(contents[slot]));
        }
        CraftServer.print(tag + "balance " + num(economy().getBalance(player))
                + ", at " + where(player.getLocation()) + ", invulnerable " + player.isInvulnerable());
    }

    public void waitTicks(int ticks) {
        server.tick(ticks);
    }

    public void stop() {
        stopped = true;
        server.stop();
    }

    private <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        if (event instanceof Cancellable c && c.isCancelled()) {
            CraftServer.print("[console] " + event.getEventName() + " cancelled");
        }
        return event;
    }

    private void changedWorld(CraftPlayer player, World from) {
        if (player.getWorld() != from) {
            fire(new PlayerChangedWorldEvent(player));
        }
    }

    private CraftPlayer online(String name) {
        return (CraftPlayer) found(server.getPlayerExact(name), name + " is not online");
    }

    private World world(String name) {
        return found(server.getWorld(name), "no world " + name);
    }

    private Economy economy() {
        return found(server.getServicesManager().getRegistration(Economy.class), "no economy registered").getProvider();
    }

    /** X Y Z at a[i..i+2]; the world named at a[w] when there is one, else fallback. */
    private Location at(String[] a, int i, int w, World fallback) {
        return new Location(a.length > w ? world(a[w]) : fallback,
                Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private static Material material(String name) {
        return found(Material.matchMaterial(name), "unknown material " + name);
    }

    private static <T> T found(T value, String otherwise) {
        if (value == null) throw new IllegalArgumentException(otherwise);
        return value;
    }

    /** What follows the first n words, trailing spaces kept. */
    private static String rest(String raw, int n) {
        String[] parts = raw.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static String stripSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    private static ItemStack held(CraftPlayer player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item == null || item.getType().isAir() ? null : item;
    }

    private static String describe(ItemStack item) {
        String s = item.getType() + " x" + item.getAmount();
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) s += " \"" + meta.getDisplayName() + "\"";
        if (meta != null && meta.getLore() != null && !meta.getLore().isEmpty()) s += " (" + String.join(" | ", meta.getLore()) + ")";
        // A grave compass's job is where it points, which shows nowhere else.
        if (meta instanceof CompassMeta compass && compass.getLodestone() != null) s += " points at " + where(compass.getLodestone());
        return s;
    }

    /** "world 40.5 64 -23.5", as inv prints where a player stands. */
    private static String where(Location l) {
        return l.getWorld().getName() + " " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ());
    }

    private static String num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }
}
