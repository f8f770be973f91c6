// Stand-in for the Bukkit API's Particle (Paper 1.21), written from the plugin's calls.
package org.bukkit;

public enum Particle {
    // VILLAGER_HAPPY is the pre-1.20.5 name the plugin still uses as its default.
    VILLAGER_HAPPY, HEART, FLAME, TOTEM_OF_UNDYING
}
