// Stand-in for the Bukkit API's MemorySection (Paper 1.21), written from the plugin's calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * A section kept in memory: its direct children in key order, sub-sections as MemorySection values.
 * A section laid under it (Paper lays the bundled config.yml under a plugin's config) answers get,
 * contains, getList and the section lookups where this one has nothing; getKeys and the getters of
 * strings, numbers and booleans don't see it.
 */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private ConfigurationSection defaults;

    /** The direct children, live, in key order (YamlConfiguration reads and replaces them). */
    protected Map<String, Object> children() {
        return map;
    }

    /** The direct children's keys; the plugin never asks for deep ones. */
    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    /** The section holding the path's last key, or null; with create, missing or plain values on the way become sections. */
    private MemorySection parentOf(String path, boolean create) {
        MemorySection section = this;
        String[] keys = path.split("\\.", -1);
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                if (!create) {
                    return null;
                }
                next = new MemorySection();
                section.map.put(keys[i], next);
            }
            section = (MemorySection) next;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    /** This section's own value, without the one laid under it. */
    private Object own(String path) {
        MemorySection parent = parentOf(path, false);
        return parent == null ? null : parent.map.get(lastKey(path));
    }

    @Override
    public Object get(String path) {
        Object value = own(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? own(path) : get(path)) != null;
    }

    @Override
    public void set(String path, Object value) {
        if (value == null) {
            MemorySection parent = parentOf(path, false);
            if (parent != null) {
                parent.map.remove(lastKey(path));
            }
        } else {
            parentOf(path, true).map.put(lastKey(path), value);
        }
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /** A section found only in the one laid under this is made here, empty, so what is set in it stays here. */
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = own(path);
        if (value instanceof MemorySection section) {
            section.defaults = defaults == null ? null : defaults.getConfigurationSection(path);
            return section;
        }
        return value == null && defaults != null && defaults.isConfigurationSection(path) ? createSection(path) : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        section.defaults = defaults == null ? null : defaults.getConfigurationSection(path);
        parentOf(path, true).map.put(lastKey(path), section);
        return section;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = own(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return own(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        return own(path) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        return own(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return own(path) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** Never null; strings, numbers and booleans are kept (as text), anything else is left out. */
    @Override
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) {
                    strings.add(String.valueOf(o));
                }
            }
        }
        return strings;
    }

    @Override
    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }
}
