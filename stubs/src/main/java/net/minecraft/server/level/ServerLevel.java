// Stand-in for Minecraft's ServerLevel (1.21): the handle CraftWorld.getHandle() gives the hologram adapter.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
