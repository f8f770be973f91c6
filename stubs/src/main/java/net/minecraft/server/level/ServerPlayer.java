// Stand-in for Minecraft's ServerPlayer (1.21), written from the hologram adapter's calls: only its connection.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {
    public final ServerGamePacketListenerImpl connection;

    /** client receives every packet sent on the connection. */
    public ServerPlayer(Consumer<Packet<?>> client) {
        this.connection = new ServerGamePacketListenerImpl(client);
    }
}
