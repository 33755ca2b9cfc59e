// Stand-in for ShadowEconomy's API (ShadowEconomy is not served by any registry): what EconomyBridge calls by reflection.
package net.lorletix.economy.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Balances kept in memory, starting at zero. */
public final class ShadowEconomyAPI {

    private final Map<UUID, Double> balances = new HashMap<>();

    public synchronized void deposit(UUID player, double amount) {
        balances.merge(player, amount, Double::sum);
    }

    /** false (and nothing taken) when the balance is too low. */
    public synchronized boolean withdraw(UUID player, double amount) {
        if (balance(player) < amount) return false;
        balances.put(player, balance(player) - amount);
        return true;
    }

    public synchronized double balance(UUID player) {
        return balances.getOrDefault(player, 0.0);
    }
}
