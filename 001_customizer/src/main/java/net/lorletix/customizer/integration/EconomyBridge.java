/*
 * Links to an economy service found at runtime through Bukkit's services manager, binding its
 * deposit, withdraw and balance methods by reflection so nothing is imported at compile time.
 * start must run before give, take or balance, and it clears earlier bindings so it can be run
 * again. The money calls never throw: they return false or -1.0, and a missing economy is logged
 * once.
 */
package net.lorletix.customizer.integration;

import java.lang.reflect.Method;
import java.util.UUID;

import net.lorletix.customizer.CustomizerCore;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class EconomyBridge {

    private final CustomizerCore core;
    private Object economy;
    private Method depositMethod, withdrawMethod, balanceMethod;
    /**
     * Never reset by start, so the missing-economy notice is logged at most once per bridge
     * instance.
     */
    private boolean announced;

    public EconomyBridge(CustomizerCore core) { this.core = core; }

    /** Cerca ShadowEconomyAPI tramite il service manager. */
    public void start() {
        economy = null;
        depositMethod = null;
        withdrawMethod = null;
        balanceMethod = null;
        if (Bukkit.getPluginManager().getPlugin("ShadowEconomy") == null) return;
        try {
            Class<?> api = Class.forName("net.lorletix.economy.api.ShadowEconomyAPI");
            RegisteredServiceProvider<?> reg = Bukkit.getServicesManager().getRegistration(api);
            economy = reg == null ? null : reg.getProvider();
            if (economy == null) return;
            depositMethod = find(economy.getClass(), "deposit", UUID.class, double.class);
            withdrawMethod = find(economy.getClass(), "withdraw", UUID.class, double.class);
            balanceMethod = find(economy.getClass(), "balance", UUID.class);
            // The economy is kept if either deposit or withdraw exists; a provider with only
            // balance is dropped.
            if (depositMethod == null && withdrawMethod == null) {
                core.log().info("ShadowEconomy c'e' ma la sua API non ha i metodi che mi aspetto: le azioni sui soldi restano spente.");
                economy = null;
            }
        } catch (Throwable notThere) {
            economy = null;
        }
    }

    private static Method find(Class<?> type, String name, Class<?>... params) {
        // getMethod matches only public methods with exactly these parameter types, so a method
        // taking Double instead of double is not found.
        try { return type.getMethod(name, params); } catch (Throwable t) { return null; }
    }

    public boolean available() { return economy != null; }

    /** Aggiunge soldi al giocatore. false se ShadowEconomy non c'è — l'azione in quel caso non fa nulla. */
    public boolean give(OfflinePlayer player, double amount) {
        if (economy == null || depositMethod == null || player == null || amount <= 0.0) {
            // warnOnce logs only when the economy itself is missing; a null player or a zero or
            // negative amount returns false silently.
            warnOnce(); return false;
        }
        try { depositMethod.invoke(economy, player.getUniqueId(), amount); return true; }
        catch (Throwable t) { return false; }
    }

    /** Toglie soldi al giocatore. false solo se l'API risponde false o il prelievo fallisce. */
    public boolean take(OfflinePlayer player, double amount) {
        if (economy == null || withdrawMethod == null || player == null || amount <= 0.0) {
            warnOnce(); return false;
        }
        try {
            Object result = withdrawMethod.invoke(economy, player.getUniqueId(), amount);
            // A non-Boolean result counts as success, e.g. a void withdraw yields null and this
            // returns true.
            return !(result instanceof Boolean) || (boolean) result;
        } catch (Throwable t) { return false; }
    }

    public double balance(OfflinePlayer player) {
        // -1.0 means the balance could not be read.
        if (economy == null || balanceMethod == null || player == null) return -1.0;
        try {
            Object value = balanceMethod.invoke(economy, player.getUniqueId());
            // Any Number type is accepted, so a Long or BigDecimal balance is converted to double.
            return value instanceof Number n ? n.doubleValue() : -1.0;
        } catch (Throwable t) { return -1.0; }
    }

    private void warnOnce() {
        if (economy == null && !announced) {
            announced = true;
            core.log().info("Un'azione ha chiesto dei soldi ma ShadowEconomy non c'e': quell'azione non fa niente, il resto funziona.");
        }
    }
}
