// Stand-in for the ItemsAdder plugin: present so the plugin sees "ItemsAdder" loaded; its items are recognised by CustomStack.
package dev.lone.itemsadder.api;

import org.bukkit.plugin.java.JavaPlugin;

public class ItemsAdderPlugin extends JavaPlugin {
}
