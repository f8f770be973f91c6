// Stand-in for the Bukkit API's PluginDescriptionFile (Paper 1.21), written from the plugin's calls.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plugin.yml declares: name, main, version, and the raw commands and permissions maps. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = Map.of();
        this.permissions = Map.of();
    }

    public PluginDescriptionFile(Reader reader) {
        Map<String, Object> yaml = section(new Yaml().load(reader));
        if (yaml.get("name") == null || yaml.get("main") == null || yaml.get("version") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name, a main and a version");
        }
        this.name = String.valueOf(yaml.get("name"));
        this.main = String.valueOf(yaml.get("main"));
        this.version = String.valueOf(yaml.get("version"));
        this.commands = sections(yaml.get("commands"));
        this.permissions = sections(yaml.get("permissions"));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Command name to its keys (usage, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Permission node to its keys (default, ...). */
    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }

    private static Map<String, Map<String, Object>> sections(Object value) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        section(value).forEach((key, entry) -> result.put(key, section(entry)));
        return result;
    }

    /** A YAML mapping with its keys as strings; anything else (a missing or empty entry) as empty. */
    private static Map<String, Object> section(Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> map) {
            map.forEach((key, entry) -> result.put(String.valueOf(key), entry));
        }
        return result;
    }
}
