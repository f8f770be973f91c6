// Stand-in for the Bukkit API's BukkitTask (Paper 1.21), written from the plugin's calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
