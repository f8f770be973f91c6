// Stand-in for the Bukkit API's Command (Paper 1.21), written from the plugin's calls.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final String usage;
    private final List<String> aliases;

    /** A missing usage reads "/name", as on Bukkit. */
    protected Command(String name, String usage, List<String> aliases) {
        this.name = name;
        this.usage = usage == null ? "/" + name : usage;
        this.aliases = List.copyOf(aliases);
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
