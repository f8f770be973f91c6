// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket (1.21), written from the hologram adapter's calls.
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.Packet;

public final class ClientboundRemoveEntitiesPacket implements Packet<Object> {
    private final int[] ids;

    public ClientboundRemoveEntitiesPacket(int... ids) {
        this.ids = ids.clone();
    }

    /**
     * Returns a copied int array, where Minecraft's packet returns its IntList of ids.
     */
    public int[] getEntityIds() {
        return ids.clone();
    }

    @Override
    public String toString() {
        return "remove entities " + Arrays.stream(ids).mapToObj(String::valueOf).collect(Collectors.joining(" "));
    }
}
