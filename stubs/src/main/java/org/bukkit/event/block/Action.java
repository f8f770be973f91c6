// Stand-in for the Bukkit API's block Action (Paper 1.21), written from the plugin's calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
