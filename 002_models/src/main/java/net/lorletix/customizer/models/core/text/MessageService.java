package net.lorletix.customizer.models.core.text;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;
import net.lorletix.customizer.models.core.config.ConfigService;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * I messaggi di tutti i <code>lang/*.yml</code>, nella lingua di chi li legge.
 *
 * <p>I segnaposto arrivano a coppie nome/valore e nel testo sono tag
 * MiniMessage (<code>"id", id</code> diventa <code>&lt;id&gt;</code>);
 * <code>&lt;label&gt;</code> è sempre il comando che il server ci ha dato.</p>
 */
public final class MessageService {

    /** La lingua di chi non ne ha una caricata, e della console. */
    private static final String DEFAULT_LOCALE = "it_IT";
    /** Il comando nei messaggi finché il server non dice quale abbiamo ottenuto. */
    private static final String DEFAULT_LABEL = "scmodels";

    private final ConfigService configs;
    private final MiniMessage mini = MiniMessage.miniMessage();
    /** Tag in minuscolo (it_it) -> file; sostituita intera a ogni load. */
    private volatile Map<String, LangFile> languages = Map.of();
    /** Per giocatore: chiave del messaggio -> quando si potrà rimandare. */
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();
    private volatile String label = DEFAULT_LABEL;

    public MessageService(ConfigService configs) {
        this.configs = configs;
    }

    /** Rilegge ogni <code>lang/*.yml</code> della cartella del plugin. */
    public void load() {
        Map<String, LangFile> loaded = new LinkedHashMap<>();
        File[] files = new File(configs.dataFolder(), "lang")
                .listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                LangFile lang = new LangFile(file);
                loaded.put(normal(lang.tag()), lang);
            }
        }
        languages = loaded;
    }

    public String label() {
        return label;
    }

    public void label(String value) {
        this.label = value;
    }

    /** La lingua del client se ne abbiamo il file (o uno della stessa lingua), se no la predefinita. */
    public Locale locale(CommandSender sender) {
        LangFile file = fileFor(sender);
        return file != null ? file.locale() : Locale.forLanguageTag(DEFAULT_LOCALE.replace('_', '-'));
    }

    /* ------------------------------------------------------------ invio */

    /** Manda il messaggio sul suo canale, col suo suono, rispettando l'attesa per giocatore. */
    public void send(CommandSender sender, String key, Object... placeholders) {
        LangFile.Entry entry = entry(fileFor(sender), key);
        if (entry == null) {
            sender.sendMessage(Component.text(key));
            return;
        }
        Player player = sender instanceof Player p ? p : null;
        if (player != null && entry.cooldownMillis() > 0 && !claim(player.getUniqueId(), key, entry.cooldownMillis())) {
            return;
        }
        switch (player == null ? "CHAT" : entry.channel().toUpperCase(Locale.ROOT).replace("_", "")) {
            case "ACTIONBAR" -> player.sendActionBar(parse(entry.text(), placeholders));
            case "TITLE" -> {
                String[] parts = entry.text().split("\n", 2);
                player.showTitle(Title.title(parse(parts[0], placeholders),
                        parts.length > 1 ? parse(parts[1], placeholders) : Component.empty()));
            }
            default -> sender.sendMessage(parse(entry.text(), placeholders));
        }
        if (player != null && entry.sound() != null) {
            Sound sound = Sounds.of(entry.sound());
            if (sound != null) player.playSound(player.getLocation(), sound, entry.volume(), entry.pitch());
        }
    }

    /** MiniMessage scritto nel codice o preso dai file dei contenuti, senza catalogo. */
    public void sendRaw(CommandSender sender, String miniMessage, Object... placeholders) {
        sender.sendMessage(parse(miniMessage, placeholders));
    }

    private boolean claim(UUID player, String key, long cooldownMillis) {
        Map<String, Long> mine = cooldowns.computeIfAbsent(player, id -> new ConcurrentHashMap<>());
        long now = System.currentTimeMillis();
        Long until = mine.get(key);
        if (until != null && until > now) return false;
        mine.put(key, now + cooldownMillis);
        return true;
    }

    /* ------------------------------------------------------- componenti */

    public Component parse(String miniMessage, Object... placeholders) {
        TagResolver.Builder tags = TagResolver.builder().resolver(Placeholder.unparsed("label", label));
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            tags.resolver(Placeholder.parsed(String.valueOf(placeholders[i]), String.valueOf(placeholders[i + 1])));
        }
        return mini.deserialize(miniMessage, tags.build());
    }

    /** Il messaggio come componente, nella lingua di chi lo vede. */
    public Component render(CommandSender viewer, String key, Object... placeholders) {
        LangFile.Entry entry = entry(fileFor(viewer), key);
        return entry == null ? Component.text(key) : parse(entry.text(), placeholders);
    }

    /** Il testo grezzo nella lingua predefinita (parole come "si'"), o la chiave. */
    public String string(String key) {
        LangFile.Entry entry = entry(null, key);
        return entry == null ? key : entry.text();
    }

    /** Il testo grezzo di una chiave in una lingua (o la predefinita), null se non c'è. */
    public String rawOrNull(String localeTag, String key) {
        LangFile.Entry entry = entry(fileFor(localeTag), key);
        return entry == null ? null : entry.text();
    }

    /* ------------------------------------------------------------ lingue */

    private LangFile fileFor(CommandSender sender) {
        return fileFor(sender instanceof Player player ? player.locale().toString() : DEFAULT_LOCALE);
    }

    /** Il file del tag esatto, se no uno della stessa lingua, se no quello predefinito. */
    private LangFile fileFor(String tag) {
        Map<String, LangFile> known = languages;
        String wanted = normal(tag == null ? DEFAULT_LOCALE : tag);
        LangFile exact = known.get(wanted);
        if (exact != null) return exact;
        String language = LangFile.languageOf(wanted);
        for (Map.Entry<String, LangFile> file : known.entrySet()) {
            if (LangFile.languageOf(file.getKey()).equals(language)) return file.getValue();
        }
        return known.get(normal(DEFAULT_LOCALE));
    }

    /** La voce nella lingua data, o in quella predefinita se lì manca. */
    private LangFile.Entry entry(LangFile file, String key) {
        LangFile.Entry entry = file == null ? null : file.get(key);
        if (entry != null) return entry;
        LangFile fallback = languages.get(normal(DEFAULT_LOCALE));
        return fallback == null ? null : fallback.get(key);
    }

    private static String normal(String tag) {
        return tag.toLowerCase(Locale.ROOT).replace('-', '_');
    }
}
