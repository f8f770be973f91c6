// Stand-in for the Bukkit API's PluginManager (Paper 1.21), written from the plugin's calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps the plugins, their event handlers (per event HandlerList) and their declared permissions. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority,
                           boolean ignoreCancelled) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<HandlerList, List<Handler>> handlers = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public synchronized Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /** Adds a loaded, not yet enabled plugin; its plugin.yml permissions count from now on. */
    public synchronized void addPlugin(JavaPlugin plugin) {
        if (getPlugin(plugin.getName()) != null) {
            throw new IllegalArgumentException("A plugin named " + plugin.getName() + " is already loaded");
        }
        plugins.add(plugin);
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName() + " v"
                    + plugin.getDescription().getVersion(), e);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then cancels the plugin's tasks and drops its event handlers. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        server.getScheduler().cancelTasks(plugin);
        synchronized (this) {
            handlers.values().forEach(list -> list.removeIf(handler -> handler.plugin() == plugin));
        }
    }

    /** Disables every plugin, the last loaded first. */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    /** Registers every @EventHandler method (public ones inherited too) taking one Event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here, while this stub throws
            // IllegalStateException, so code catching one of them sees a different type.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()
                    || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            HandlerList list = handlerListOf(method.getParameterTypes()[0]);
            method.setAccessible(true);
            synchronized (this) {
                handlers.computeIfAbsent(list, key -> new ArrayList<>()).add(new Handler(plugin, listener, method,
                        annotation.priority(), annotation.ignoreCancelled()));
            }
        }
    }

    /** Runs the event's handlers LOWEST to MONITOR, each priority in registration order. */
    public void callEvent(Event event) {
        // Unlike Bukkit, this stub never checks the calling thread against the event's
        // asynchronous flag, so an event fired on the wrong thread runs its handlers instead of
        // throwing IllegalStateException.
        List<Handler> list;
        synchronized (this) {
            list = new ArrayList<>(handlers.getOrDefault(event.getHandlers(), List.of()));
        }
        list.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : list) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName() + " v" + handler.plugin().getDescription().getVersion(), cause);
            }
        }
    }

    /**
     * The plugin.yml default of a node (names ignore case) for a player without an explicit setting:
     * true, false, op or not op; an undeclared node belongs to ops only.
     */
    public synchronized boolean defaultPermission(String node, boolean op) {
        for (JavaPlugin plugin : plugins) {
            Map<String, Map<String, Object>> declared = plugin.getDescription().getPermissions();
            for (String name : declared.keySet()) {
                if (name.equalsIgnoreCase(node)) {
                    return defaultValue(declared.get(name).get("default"), op);
                }
            }
        }
        return op;
    }

    private static boolean defaultValue(Object value, boolean op) {
        // Bukkit drops every character except letters and "!", but this stub drops "!" too, so
        // "!op" becomes "op" and a "!op" node goes to ops here, while Bukkit gives it to non-ops.
        // An unknown value such as "maybe" falls back to op here, where Bukkit rejects it as an
        // unknown default.
        String text = value == null ? "op" : String.valueOf(value).toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        return switch (text) {
            case "true" -> true;
            case "false" -> false;
            case "notop" -> !op;
            default -> op;
        };
    }

    /** The static getHandlerList() of the event class or of its nearest superclass declaring one. */
    private static HandlerList handlerListOf(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look further up
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read the handler list of " + type.getName(), e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList in " + type.getName() + " or its superclasses");
    }
}
