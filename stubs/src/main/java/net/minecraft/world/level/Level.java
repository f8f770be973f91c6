// Stand-in for Minecraft's Level (1.21): the type an ArmorStand is made in.
package net.minecraft.world.level;

public abstract class Level {
}
