// Stand-in for CraftBukkit's CraftWorld (Paper 1.21): a world whose blocks, particles and drops are kept in memory.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps a world entirely in memory: placed blocks sit in a map, and an unset block's type comes
 * only from its height, never from generated terrain. Particles and drops are only recorded in
 * lists and printed, so no player ever sees them.
 */
public class CraftWorld implements World {
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;
    /** Unset blocks are stone below this height and air from it up. */
    private static final int GROUND = 64;

    private final String name;
    private final Environment environment;
    private final ServerLevel handle = new ServerLevel();
    private final Map<Pos, Material> blocks = new ConcurrentHashMap<>();
    private final Map<Pos, OfflinePlayer> skullOwners = new ConcurrentHashMap<>();
    private final List<String> particles = new CopyOnWriteArrayList<>();
    private final List<ItemStack> droppedItems = new CopyOnWriteArrayList<>();

    public CraftWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public ServerLevel getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public Material getType(int x, int y, int z) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            return Material.AIR;
        }
        return blocks.getOrDefault(new Pos(x, y, z), y < GROUND ? Material.STONE : Material.AIR);
    }

    /** Outside the build height nothing is placed, as on a real server. */
    public void setType(int x, int y, int z, Material type) {
        if (!type.isBlock()) {
            throw new IllegalArgumentException(type + " is not a block");
        }
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            return;
        }
        Pos pos = new Pos(x, y, z);
        blocks.put(pos, type);
        skullOwners.remove(pos);
        CraftServer.print("[world] block " + x + " " + y + " " + z + " " + name + " -> " + type);
    }

    public void load(File file) {
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        for (String key : saved.getKeys(false)) {
            String[] xyz = key.split(",");
            blocks.put(new Pos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])),
                    Material.valueOf(saved.getString(key)));
        }
    }

    public void save(File file) throws IOException {
        YamlConfiguration out = new YamlConfiguration();
        blocks.forEach((pos, type) -> out.set(pos.x() + "," + pos.y() + "," + pos.z(), type.name()));
        out.save(file);
    }

    public OfflinePlayer getSkullOwner(int x, int y, int z) {
        return skullOwners.get(new Pos(x, y, z));
    }

    /** The owner is a player who has died here, so the server knows his name. */
    public void setSkullOwner(int x, int y, int z, OfflinePlayer owner) {
        skullOwners.put(new Pos(x, y, z), owner);
        CraftServer.print("[world] skull " + x + " " + y + " " + z + " " + name + " owner " + owner.getName());
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // The offsets and extra are ignored, and nothing reaches any player; the call survives
        // only as this line of text.
        String line = "particle " + particle + " x" + count + " at " + describe(location);
        particles.add(line);
        CraftServer.print("[world] " + line);
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        // Real Bukkit spawns an Item entity and returns it, but here only a copy of the stack is
        // stored and nothing is spawned.
        droppedItems.add(item.clone());
        CraftServer.print("[world] dropped " + item + " at " + describe(location));
    }

    /** Lines as printed, without the "[world] " tag. */
    public List<String> getParticles() {
        return particles;
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }

    /** "world 10.5 64 -2.5". */
    public static String describe(Location location) {
        World world = location.getWorld();
        return (world == null ? "null" : world.getName()) + " " + num(location.getX()) + " "
                + num(location.getY()) + " " + num(location.getZ());
    }

    /** At most three decimals, no trailing zeros: 64.0 gives "64", 66.10000000000001 gives "66.1". */
    public static String num(double value) {
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private record Pos(int x, int y, int z) {
    }
}
