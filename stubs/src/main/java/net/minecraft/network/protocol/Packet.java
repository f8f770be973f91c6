// Stand-in for Minecraft's Packet interface (1.21), written from the hologram adapter's calls.
package net.minecraft.network.protocol;

/** T is the listener that handles the packet; the stand-in never handles packets, it only shows them. */
public interface Packet<T> {
}
