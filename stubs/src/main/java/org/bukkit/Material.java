// Stand-in for the Bukkit API's Material (Paper 1.21), written from the plugin's calls.
package org.bukkit;

import java.util.Locale;

/**
 * Only a small subset of Bukkit's materials is declared. Any other name gives null from
 * matchMaterial and IllegalArgumentException from valueOf.
 */
public enum Material {
    // Blocks (placeable), stacking to 64.
    AIR(true), CAVE_AIR(true), WATER(true), STONE(true), DIRT(true), COBBLESTONE(true), BARREL(true), BARRIER(true),
    OAK_DOOR(true), TNT(true),
    PLAYER_HEAD(true), PLAYER_WALL_HEAD(true), RESPAWN_ANCHOR(true), LEVER(true), STONE_BUTTON(true),
    OAK_BUTTON(true), SPRUCE_BUTTON(true), BIRCH_BUTTON(true), JUNGLE_BUTTON(true), ACACIA_BUTTON(true),
    DARK_OAK_BUTTON(true), MANGROVE_BUTTON(true), CHERRY_BUTTON(true), BAMBOO_BUTTON(true), CRIMSON_BUTTON(true),
    WARPED_BUTTON(true), POLISHED_BLACKSTONE_BUTTON(true), REDSTONE_TORCH(true), REPEATER(true), COMPARATOR(true),
    REDSTONE_LAMP(true), DISPENSER(true), DROPPER(true), PISTON(true), STICKY_PISTON(true), DETECTOR_RAIL(true),
    POWERED_RAIL(true), ACTIVATOR_RAIL(true), DAYLIGHT_DETECTOR(true), TRIPWIRE_HOOK(true), LIGHTNING_ROD(true),
    GRAY_STAINED_GLASS_PANE(true), LIME_STAINED_GLASS_PANE(true), RED_STAINED_GLASS_PANE(true),
    // Items stacking to 64.
    COMPASS, DIAMOND, ARROW, BREAD, GOLD_INGOT, EMERALD, APPLE, NETHER_STAR, REDSTONE, FIRE_CHARGE, END_CRYSTAL,
    LIME_DYE, RED_DYE,
    // Items that do not stack.
    DIAMOND_SWORD(1), IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1), SHIELD(1), FLINT_AND_STEEL(1), SPLASH_POTION(1), LINGERING_POTION(1),
    TNT_MINECART(1);

    private final boolean block;
    private final int maxStackSize;

    Material() {
        this(false, 64);
    }

    Material(boolean block) {
        this(block, 64);
    }

    Material(int maxStackSize) {
        this(false, maxStackSize);
    }

    Material(boolean block, int maxStackSize) {
        this.block = block;
        this.maxStackSize = maxStackSize;
    }

    public boolean isBlock() {
        return block;
    }

    /**
     * Bukkit also counts VOID_AIR as air, but this enum does not declare it.
     */
    public boolean isAir() {
        return this == AIR || this == CAVE_AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Accepts any case, spaces for underscores and a "minecraft:" prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        // Bukkit also collapses runs of whitespace and drops other non-word characters. Here only
        // single spaces become underscores, after trimming.
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) {
            n = n.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(n);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
