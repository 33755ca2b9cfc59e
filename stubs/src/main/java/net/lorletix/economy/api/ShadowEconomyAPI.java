// Stand-in for ShadowEconomy's API (ShadowEconomy is not served by any registry): what EconomyBridge calls by reflection.
package net.lorletix.economy.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Balances kept in memory, starting at zero. */
public final class ShadowEconomyAPI {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public void deposit(UUID player, double amount) {
        balances.merge(player, amount, Double::sum);
    }

    /** false (and nothing taken) when the balance is too low. */
    public boolean withdraw(UUID player, double amount) {
        boolean[] done = {false};
        balances.compute(player, (id, old) -> {
            double have = old == null ? 0.0 : old;
            if (have < amount) return old;
            done[0] = true;
            return have - amount;
        });
        return done[0];
    }

    public double balance(UUID player) {
        return balances.getOrDefault(player, 0.0);
    }
}
