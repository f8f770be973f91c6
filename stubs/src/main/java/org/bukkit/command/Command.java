// Stand-in for the Bukkit API's Command (Paper 1.21), written from the plugin's calls.
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
