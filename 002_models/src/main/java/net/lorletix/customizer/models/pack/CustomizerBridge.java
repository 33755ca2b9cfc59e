/*
 * Connects to the customizer plugin at runtime using only reflection. start() finds the plugin and
 * resolves its API interface by name. It then fetches the provider registered with Bukkit's
 * services manager and caches six Method handles. Every public getter goes through call(), which
 * yields null until start() has succeeded or whenever an invocation throws. Each getter then turns
 * null or an unexpected type into a fixed default: 0, "?", an empty list, -1 or "".
 */
package net.lorletix.customizer.models.pack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorletix.customizer.models.ModelsCore;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Legge il catalogo di ShadowCustomizer senza saperne la classe d'origine.
 *
 * <p>Tutto passa per reflection sull'interfaccia dell'API: serve solo che l'interfaccia si
 * chiami {@code ShadowCustomizerAPI} e abbia quei metodi. Senza ShadowCustomizer presente
 * il plugin resta acceso ma non fa niente.
 */
public final class CustomizerBridge {

    private final ModelsCore core;

    /**
     * Provider from the services manager. Null means not connected, and this one check in call()
     * and available() gates every getter.
     */
    private Object api;
    private Method itemIds;
    private Method blockIds;
    private Method blockStateOf;
    private Method itemModelOf;
    private Method apiVersion;
    private Method pluginVersion;

    public CustomizerBridge(ModelsCore core) {
        this.core = core;
    }

    /** Cerca ShadowCustomizer e prende la sua API. */
    public void start() {
        // Cleared first so that a repeated start() that fails partway leaves the bridge
        // disconnected instead of holding an old provider.
        api = null;

        Plugin main = Bukkit.getPluginManager().getPlugin("ShadowCustomizer");
        if (main == null) {
            core.log().warning("ShadowCustomizer non e' installato.");
            core.log().warning("Questa e' la sua estensione per i modelli 3D: da sola non ha niente da disegnare. Il plugin resta acceso e non fa niente.");
            return;
        }

        try {
            Class<?> apiClass = findApi(main);

            // Il servizio che ShadowCustomizer registra per gli altri plugin.
            RegisteredServiceProvider<?> registration = Bukkit.getServicesManager().getRegistration(apiClass);
            api = registration == null ? null : registration.getProvider();

            if (api == null) {
                core.log().warning("ShadowCustomizer c'e' ma non ha registrato la sua API. Probabilmente non e' partito bene: guarda il suo log.");
                return;
            }

            // Methods are looked up on the interface rather than on the provider's class, so the
            // calls work whatever implementation is registered.
            itemIds = apiClass.getMethod("itemIds");
            blockIds = apiClass.getMethod("blockIds");
            blockStateOf = apiClass.getMethod("blockStateOf", String.class);
            itemModelOf = apiClass.getMethod("itemModelOf", String.class);
            apiVersion = apiClass.getMethod("apiVersion");
            pluginVersion = apiClass.getMethod("pluginVersion");

            core.log().info("Collegato a ShadowCustomizer " + pluginVersion() + " (API v" + apiVersion() + ").");
        } catch (Throwable incompatible) {
            api = null;
            core.log().warning("ShadowCustomizer c'e' ma la sua API non e' quella che mi aspetto (" + incompatible + "). Aggiorna tutti e due i jar.");
        }
    }

    /**
     * Cerca l'interfaccia prima col classloader di ShadowCustomizer, poi col nostro.
     */
    private static Class<?> findApi(Plugin main) throws ClassNotFoundException {
        String name = "net.lorletix.customizer.api.ShadowCustomizerAPI";
        try {
            // Loads without running static initializers, using the found plugin's own class loader
            // first. If that throws, this class's loader is tried, and its ClassNotFoundException
            // propagates into start()'s catch.
            return Class.forName(name, false, main.getClass().getClassLoader());
        } catch (Throwable notThere) {
            return Class.forName(name);
        }
    }

    public boolean available() {
        return api != null;
    }

    public int apiVersion() {
        Object value = call(apiVersion);
        return value instanceof Number number ? number.intValue() : 0;
    }

    public String pluginVersion() {
        Object value = call(pluginVersion);
        return value instanceof String text ? text : "?";
    }

    public List<String> itemIds() {
        Object value = call(itemIds);
        return value instanceof Collection<?> collection ? strings(collection) : List.of();
    }

    public List<String> blockIds() {
        Object value = call(blockIds);
        return value instanceof Collection<?> collection ? strings(collection) : List.of();
    }

    /** Stato del note block assegnato al blocco dato. -1 se non e' registrato. */
    public int blockStateOf(String id) {
        Object value = call(blockStateOf, id);
        return value instanceof Number number ? number.intValue() : -1;
    }

    /** Modello dell'oggetto. Vuoto se ignoto. */
    public String itemModelOf(String id) {
        Object value = call(itemModelOf, id);
        return value instanceof String text ? text : "";
    }

    /**
     * Both the not-connected case and any invocation failure come back as null, so callers see
     * only the getters' defaults and never an exception.
     */
    private Object call(Method method, Object... arguments) {
        if (api == null || method == null) return null;
        try {
            return method.invoke(api, arguments);
        } catch (Throwable failed) {
            return null;
        }
    }

    /**
     * Null elements are dropped and the rest are turned into strings, so a collection of "a", null
     * and 3 yields ["a", "3"].
     */
    private static List<String> strings(Collection<?> collection) {
        List<String> out = new ArrayList<>(collection.size());
        for (Object value : collection) if (value != null) out.add(String.valueOf(value));
        return out;
    }
}
