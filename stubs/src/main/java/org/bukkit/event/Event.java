// Stand-in for the Bukkit API's Event (Paper 1.21), written from the plugin's calls.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
