// Stand-in for Minecraft's SynchedEntityData (1.21): an entity's client-visible values, here keyed by name.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.chat.Component;

public final class SynchedEntityData {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    /** Declares a value and its default; values come out in declaration order. */
    public void define(String key, Object defaultValue) {
        defaults.put(key, defaultValue);
    }

    public void set(String key, Object value) {
        if (!defaults.containsKey(key)) {
            throw new IllegalArgumentException("undefined entity data " + key);
        }
        values.put(key, value);
    }

    /** What a client must be sent: every value that differs from its default. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        defaults.forEach((key, defaultValue) -> {
            Object value = values.getOrDefault(key, defaultValue);
            if (!Objects.equals(value, defaultValue)) {
                out.add(new DataValue<>(key, value));
            }
        });
        return out;
    }

    public record DataValue<T>(String name, T value) {
        /** A flag (only set ones differ from their false default) shows as its name, text as name "text". */
        @Override
        public String toString() {
            return value instanceof Component text ? name + " \"" + text.getString() + "\"" : name;
        }
    }
}
