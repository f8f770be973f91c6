// Stand-in for the Bukkit API's Particle (Paper 1.21), written from the plugin's calls.
package org.bukkit;

public enum Particle {
    // VILLAGER_HAPPY is the pre-1.20.5 name the plugin still uses as its default.
    HAPPY_VILLAGER, VILLAGER_HAPPY, HEART, FLAME, SOUL_FIRE_FLAME, TOTEM_OF_UNDYING, END_ROD, ENCHANT, CLOUD,
    SMOKE, PORTAL, NOTE, WITCH, CRIT, FIREWORK, DRAGON_BREATH
}
