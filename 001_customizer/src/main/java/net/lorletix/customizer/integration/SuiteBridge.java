package net.lorletix.customizer.integration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lorletix.customizer.CustomizerCore;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Rileva la presenza degli altri plugin della suite e dei plugin esterni e
 * tiene la mappa di cosa, se manca, perde quali pezzi di funzionalità.
 *
 * <p>Il ponte verso ShadowControl legge la {@code SuiteControl} solo se c'è.
 * Tutto è cercato per nome: nessun import rigido, nessun crash se manca.
 */
public final class SuiteBridge {

    private final CustomizerCore core;
    private final Map<String, Boolean> present = new LinkedHashMap<>();
    private final Map<String, String> degradations = new LinkedHashMap<>();
    private Object suiteControl;
    private boolean placeholderApi;

    public SuiteBridge(CustomizerCore core) { this.core = core; }

    /** Cerca gli altri plugin e segnala cosa si perde se mancano. */
    public void start() {
        // Clearing lets a repeated start() reflect the plugins loaded now. LinkedHashMap keeps
        // detection order, which statusLines() prints in.
        present.clear();
        degradations.clear();

        detect("ShadowControl");
        detect("ShadowBasics");
        detect("ShadowEconomy");
        detect("ShadowCrazyChest");
        detect("ShadowQuests");
        detect("ShadowBattlePass");
        detect("ShadowGames");
        detect("ShadowSpawners");
        detect("ShadowSkyBlock");
        detect("ShadowRegions");

        detect("ShadowCustomizerModels");
        detect("PlaceholderAPI");
        detect("ItemsAdder");
        detect("Oraxen");
        detect("Nexo");

        detect("MythicMobs");

        // This must run after the detect calls, because it checks isPresent("ShadowControl").
        attachSuiteControl();

        // Read once here, so placeholders() won't notice PlaceholderAPI appearing later until
        // start() runs again.
        placeholderApi = isPresent("PlaceholderAPI");

        if (!isPresent("ShadowCustomizerModels")) {
            degrade("ShadowCustomizerModels",
                    "niente pacchetto di risorse generato. Gli item personalizzati funzionano tutti; con models.binding: auto i modelli non vengono legati affatto, quindi si vedono come il materiale di cui sono fatti invece che come il cubo viola e nero. Se il pacchetto lo distribuisci per conto tuo, metti models.binding: item-model");
        }
        if (!isPresent("ShadowEconomy")) {
            degrade("ShadowEconomy", "le azioni che danno o tolgono soldi non fanno niente");
        }
        if (!isPresent("PlaceholderAPI")) {
            degrade("PlaceholderAPI", "i segnaposto esterni restano scritti cosi' come sono");
        }

        // This depends on the presence map filled above, so it stays last.
        warnAboutBlockConflicts();
    }

    private void detect(String name) {
        Plugin p = Bukkit.getPluginManager().getPlugin(name);
        present.put(name, p != null);
    }

    public boolean isPresent(String name) { return Boolean.TRUE.equals(present.get(name)); }

    /**
     * This is the internal map itself, not a copy. Changes by callers alter this object's state,
     * and start() clears it.
     */
    public Map<String, Boolean> detected() { return present; }

    /** Quali pezzi di funzionalità mancano e cosa si perde. */
    public Map<String, String> degradations() { return degradations; }

    /** Scrive nella mappa una dipendenza mancante e la funzione che perde. */
    public void degrade(String what, String consequence) {
        // The same key replaces an earlier consequence instead of adding a second one.
        degradations.put(what, consequence);
    }

    /**
     * Se ci sono blocchi personalizzati e un altro plugin di blocchi è presente,
     * avvisa nel log che gli stati del blocco nota possono scontrarsi.
     */
    private void warnAboutBlockConflicts() {
        // With no custom blocks there is nothing that could collide, so no warning.
        if (core.blocks().count() == 0) return;
        List<String> otherBlockPlugins = new ArrayList<>();
        for (String name : List.of("ItemsAdder", "Oraxen", "Nexo")) {
            if (isPresent(name)) otherBlockPlugins.add(name);
        }
        if (otherBlockPlugins.isEmpty()) return;
        core.log().warning("Attenzione: " + String.join(", ", otherBlockPlugins)
                + " usa gli stessi stati del blocco nota che usiamo noi per i blocchi personalizzati.");
        core.log().warning("Prova i blocchi di tutti e due prima di aprire il server: se due plugin scelgono lo stesso stato, i blocchi si scambiano fra loro.");
        core.log().warning("Si sistema fissando gli stati a mano con 'stato:' nelle nostre definizioni, scegliendo numeri che l'altro plugin non usa.");
    }

    /* ----------------------------- ShadowControl ----------------------------- */

    /** Aggancia la SuiteControl senza importarla. null se non c'è o è rotta. */
    private void attachSuiteControl() {
        if (!isPresent("ShadowControl")) return;
        try {
            Class<?> api = Class.forName("net.lorletix.control.api.SuiteControl");
            RegisteredServiceProvider<?> reg = Bukkit.getServicesManager().getRegistration(api);
            suiteControl = reg == null ? null : reg.getProvider();
        } catch (Throwable notThere) {
            suiteControl = null;
        }
    }

    /** Un plugin della suite è installato? Senza ShadowControl vale la sola presenza. */
    public boolean suiteInstalled(String id) {
        // Without SuiteControl, or when its answer isn't a Boolean or the call fails, plain plugin
        // presence decides.
        if (suiteControl == null) return isPresent(id);
        try {
            java.lang.reflect.Method m = suiteControl.getClass().getMethod("installed", String.class);
            Object value = m.invoke(suiteControl, id);
            return value instanceof Boolean b ? b : isPresent(id);
        } catch (Throwable t) {
            return isPresent(id);
        }
    }

    /** La versione di un plugin della suite, o null se non riesco a leggerla. */
    public String suiteVersion(String id) {
        if (suiteControl == null) {
            Plugin p = Bukkit.getPluginManager().getPlugin(id);
            // Without SuiteControl the version comes from the plugin's own metadata. With
            // SuiteControl, a non-String answer gives null with no fallback.
            return p == null ? null : p.getPluginMeta().getVersion();
        }
        try {
            java.lang.reflect.Method m = suiteControl.getClass().getMethod("versionOf", String.class);
            Object value = m.invoke(suiteControl, id);
            return value instanceof String s ? s : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Se c'è una versione nuova di un plugin della suite. false senza ShadowControl. */
    public boolean updateAvailable(String id) {
        if (suiteControl == null) return false;
        try {
            java.lang.reflect.Method m = suiteControl.getClass().getMethod("updateAvailable", String.class);
            Object value = m.invoke(suiteControl, id);
            return value instanceof Boolean b && b;
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean hasSuiteControl() { return suiteControl != null; }

    /* ----------------------------- PlaceholderAPI ----------------------------- */

    /**
     * PlaceholderAPI se c'è, altrimenti ritorna il testo tale e quale.
     */
    public String placeholders(Player player, String text) {
        // Skips the reflective call when there is no '%', since any placeholder needs one. Null
        // text comes back as null.
        if (!placeholderApi || text == null || text.indexOf('%') < 0) return text;
        try {
            // The class is looked up by name on each call, so there is no compile-time dependency
            // on PlaceholderAPI. setPlaceholders is static, hence the null target.
            Class<?> api = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            java.lang.reflect.Method m = api.getMethod("setPlaceholders", Player.class, String.class);
            Object result = m.invoke(null, player, text);
            return result instanceof String s ? s : text;
        } catch (Throwable t) {
            return text;
        }
    }

    /** Una riga per plugin rilevato: nome allineato e se è presente. */
    public List<String> statusLines() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : present.entrySet()) {
            lines.add("  " + pad(e.getKey()) + (e.getValue() ? "presente" : "-"));
        }
        return lines;
    }

    private static String pad(String s) {
        // Pads names to 24 columns so the status lines up. For example, "Nexo" (4 chars) gets 20
        // spaces. Names of 24 or more chars get a single space.
        return s.length() >= 24 ? s + " " : s + " ".repeat(24 - s.length());
    }
}
