// Stand-in for the Bukkit API's EventPriority (Paper 1.21), written from the plugin's calls.
package org.bukkit.event;

/** Handlers run in this declaration order. */
public enum EventPriority {
    LOWEST, NORMAL, HIGHEST, MONITOR
}
