// Stand-in for CraftBukkit's CraftPlayer (Paper 1.21): a player who prints and records what he is shown.
package org.bukkit.craftbukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftOfflinePlayer;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stores what a player is shown, such as chat, action bars, packets and opened menus, in lists and
 * prints each one, since there is no client to receive any of it.
 */
public class CraftPlayer extends CraftEntity implements Player {
    private final String name;
    private volatile boolean op;
    private volatile boolean online = true;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> actionBars = new CopyOnWriteArrayList<>();
    private final List<Object> packets = new CopyOnWriteArrayList<>();
    private final ServerPlayer handle = new ServerPlayer(this::receive);
    /** The plugin sends only ACTION_BAR messages here; each is printed as the action bar. */
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = ChatColor.stripColor(BaseComponent.toLegacyText(components));
            actionBars.add(text);
            CraftServer.print("[" + name + " action bar] " + text);
        }
    };
    private volatile InventoryView openView;

    /** The UUID comes from the name, as on an offline-mode server, so it stays the same across restarts. */
    public CraftPlayer(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
        CraftOfflinePlayer.remember(getUniqueId(), name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        CraftServer.print("[" + name + "] " + text);
    }

    /** A node set on the player wins; otherwise the plugin.yml default for it. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : Bukkit.getPluginManager().defaultPermission(node, op);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** True: nothing here cancels a teleport. */
    @Override
    public boolean teleport(Location location) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone());
        Bukkit.getPluginManager().callEvent(event);
        setLocation(event.getTo());
        return true;
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    /** Prints the menu: each filled slot with its type, name and lore. */
    @Override
    public InventoryView openInventory(Inventory top) {
        // No window reaches a client: the view just replaces any earlier open one, with no close
        // event fired, and the menu is printed.
        InventoryView view = new InventoryView(top, inventory, this);
        openView = view;
        StringBuilder line = new StringBuilder("[" + name + " menu] " + view.getTitle() + ":");
        String separator = " ";
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            line.append(separator).append(slot).append(' ').append(item.getType());
            separator = ", ";
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                line.append(" \"").append(meta.getDisplayName()).append('"');
            }
            List<String> lore = meta == null ? null : meta.getLore();
            if (lore != null && !lore.isEmpty()) {
                line.append(" (").append(String.join(" | ", lore)).append(')');
            }
        }
        CraftServer.print(line.toString());
        return view;
    }

    /** The menu opened last, or null when none is open. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        // Only the field is cleared; unlike a real server, no close event fires and no close
        // packet is sent.
        openView = null;
    }

    public ServerPlayer getHandle() {
        return handle;
    }

    private void receive(Packet<?> packet) {
        // Packets sent through the handle's connection end here, and are only stored and printed.
        packets.add(packet);
        CraftServer.print("[" + name + " packet] " + packet);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getActionBars() {
        return actionBars;
    }

    public List<Object> getPackets() {
        return packets;
    }
}
