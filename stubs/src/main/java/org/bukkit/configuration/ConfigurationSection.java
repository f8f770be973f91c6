// Stand-in for the Bukkit API's ConfigurationSection (Paper 1.21), written from the plugin's calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** Paths are keys joined with '.'; getters return the default (or 0/false/null) when the value is absent or of another kind. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    /** With ignoreDefault, a value only in the section laid under this one doesn't count. */
    boolean contains(String path, boolean ignoreDefault);

    Object get(String path);

    /** Null removes the value. */
    void set(String path, Object value);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    List<String> getStringList(String path);

    ItemStack getItemStack(String path);
}
