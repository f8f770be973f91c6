// Stand-in for the Nexo plugin: present so the plugin sees "Nexo" loaded; its items are recognised by NexoItems.
package com.nexomc.nexo;

import org.bukkit.plugin.java.JavaPlugin;

public class NexoPlugin extends JavaPlugin {
}
