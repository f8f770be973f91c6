// Stand-in for the Bukkit API's YamlConfiguration (Paper 1.21), written from the plugin's calls; YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Item stacks are written as maps tagged {@code ==: org.bukkit.inventory.ItemStack} plus ItemStack.serialize(),
 * arrays as lists (nulls kept); tagged maps are read back as ItemStack.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM_TAG = "org.bukkit.inventory.ItemStack";

    @Override
    public String saveToString() {
        Map<String, Object> tree = plain(this);
        if (tree.isEmpty()) {
            return ""; // as Paper: an empty config is an empty file
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setSplitLines(false);
        return new Yaml(options).dump(tree);
    }

    private static Map<String, Object> plain(MemorySection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            map.put(key, plain(section.get(key)));
        }
        return map;
    }

    private static Object plain(Object value) {
        if (value instanceof MemorySection section) {
            return plain(section);
        }
        // Only ItemStack gets the == tag here; Bukkit's YamlConfiguration writes every
        // ConfigurationSerializable this way, under its registered alias.
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", ITEM_TAG);
            map.putAll(item.serialize());
            return map;
        }
        if (value instanceof Object[] array) {
            return plain(Arrays.asList(array));
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(o -> out.add(plain(o)));
            return out;
        }
        return value;
    }

    /** Replaces the whole content; IllegalArgumentException when the text cannot be read. */
    private void loadFromString(String contents) {
        Object tree;
        try {
            tree = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (RuntimeException broken) {
            // Bukkit's loadFromString is public and throws InvalidConfigurationException; this one
            // is private and throws IllegalArgumentException, which both loadConfiguration methods
            // catch.
            throw new IllegalArgumentException(String.valueOf(broken.getMessage()).replaceAll("\\s*\n\\s*", " ").strip(), broken);
        }
        if (tree != null && !(tree instanceof Map)) {
            throw new IllegalArgumentException("the top level is not a map");
        }
        children().clear();
        if (tree != null) {
            fill(this, (Map<?, ?>) tree);
        }
    }

    private static void fill(MemorySection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            Object loaded = loaded(value);
            if (loaded instanceof Map<?, ?> child) {
                fill((MemorySection) section.createSection(String.valueOf(key)), child);
            } else {
                section.set(String.valueOf(key), loaded);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object loaded(Object value) {
        // Only the ItemStack tag is read back; a map tagged with another type becomes a plain
        // section here, while Bukkit deserializes any registered serializable type.
        if (value instanceof Map<?, ?> map && ITEM_TAG.equals(map.get("=="))) {
            return ItemStack.deserialize((Map<String, Object>) map);
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(o -> out.add(loaded(o)));
            return out;
        }
        return value;
    }

    /** An empty config when the file is missing; a broken file is reported and also gives an empty config. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (NoSuchFileException missing) {
            // a file not written yet is simply empty
        } catch (IOException | IllegalArgumentException broken) {
            // Bukkit logs this failure at SEVERE with the stack trace; this stub prints one WARN
            // line with the message only.
            CraftServer.print("[server] WARN Cannot load " + file + ": " + broken.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | IllegalArgumentException broken) {
            CraftServer.print("[server] WARN Cannot load configuration: " + broken.getMessage());
        }
        return config;
    }
}
