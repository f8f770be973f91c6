// Stand-in for the Bukkit API's Cancellable (Paper 1.21), written from the plugin's calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
}
