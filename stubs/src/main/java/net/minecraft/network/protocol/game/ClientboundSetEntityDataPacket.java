// Stand-in for Minecraft's ClientboundSetEntityDataPacket (1.21), written from the hologram adapter's calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems)
        implements Packet<Object> {
    public ClientboundSetEntityDataPacket {
        packedItems = List.copyOf(packedItems);
    }

    /** "entity data 1000000 name "Steve" name_visible invisible ...". */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("entity data " + id);
        for (SynchedEntityData.DataValue<?> value : packedItems) {
            out.append(' ').append(value);
        }
        return out.toString();
    }
}
