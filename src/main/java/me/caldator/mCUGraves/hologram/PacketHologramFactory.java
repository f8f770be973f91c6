/*
 * Builds packet holograms, each on its own adapter instance with a separate range of entity ids.
 */
package me.caldator.mCUGraves.hologram;

import java.util.concurrent.atomic.AtomicInteger;

import me.caldator.mCUGraves.hologram.nms.HologramNmsAdapter;

public final class PacketHologramFactory implements HologramFactory {
    private final HologramNmsAdapter adapter;
    private final AtomicInteger entityIdCounter = new AtomicInteger(1000000);

    public PacketHologramFactory(HologramNmsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Hologram create() {
        // getAndAdd returns the old value, so the first hologram starts at 1000000 and the second
        // at 1000032.
        int baseEntityId = entityIdCounter.getAndAdd(32);
        HologramNmsAdapter instance = adapter.createInstance(baseEntityId);
        return new PacketHologram(instance);
    }
}
