// Stand-in for the Bukkit API's Enchantment (Paper 1.21), written from the plugin's calls.
package org.bukkit.enchantments;

public final class Enchantment {
    // The plugin only uses LURE, to give its menu items a glint.
    public static final Enchantment LURE = new Enchantment();

    private Enchantment() {
    }
}
