package me.caldator.mCUGraves.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Pays for claims and shop items through the economy that Vault serves. Without one, isAvailable
 * is false and callers refuse anything that costs money.
 */
public final class EconomyManager {

    private final Economy economy;

    public EconomyManager(JavaPlugin plugin) {
        RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
        this.economy = provider == null ? null : provider.getProvider();
        if (economy == null) {
            plugin.getLogger().warning("No Vault economy found; paid claims and the shop are unavailable.");
        }
    }

    public boolean isAvailable() {
        return economy != null;
    }

    public double getBalance(OfflinePlayer player) {
        return economy == null ? 0.0 : economy.getBalance(player);
    }

    /**
     * Returns whether the amount was taken; a failed or impossible withdrawal takes nothing.
     */
    public boolean withdraw(OfflinePlayer player, double amount) {
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }
}
