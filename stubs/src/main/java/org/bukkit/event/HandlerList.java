// Stand-in for the Bukkit API's HandlerList (Paper 1.21), written from the plugin's calls.
package org.bukkit.event;

/**
 * Only an identity here: each event class owns one, and the PluginManager keys its registered
 * handlers by it, so a handler hears exactly the events whose getHandlers() returns its list.
 */
public class HandlerList {
}
