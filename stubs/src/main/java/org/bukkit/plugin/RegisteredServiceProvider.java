// Stand-in for the Bukkit API's RegisteredServiceProvider (Paper 1.21), written from the plugin's calls.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;

    RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}
