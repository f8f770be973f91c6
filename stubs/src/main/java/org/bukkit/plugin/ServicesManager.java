// Stand-in for the Bukkit API's ServicesManager (Paper 1.21), written from the plugin's calls.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.computeIfAbsent(service, key -> new ArrayList<>())
                .add(new RegisteredServiceProvider<>(provider, plugin, priority));
    }

    /** The highest-priority provider; among equals, the first registered. Null when none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<?> best = null;
        for (RegisteredServiceProvider<?> candidate : providers.getOrDefault(service, List.of())) {
            if (best == null || candidate.priority.compareTo(best.priority) > 0) {
                best = candidate;
            }
        }
        return (RegisteredServiceProvider<T>) best;
    }
}
