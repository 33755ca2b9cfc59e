package net.lorletix.customizer.core.command;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Arrays;
import java.util.Locale;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.text.NumberUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Tutto quello che serve a un comando, in un posto solo: chi parla, cosa ha
 * scritto, e le strade per rispondere.
 */
public final class CommandCtx {

    private final CustomizerCore core;
    private final CommandSourceStack source;
    private final String[] args;

    public CommandCtx(CustomizerCore core, CommandSourceStack source, String[] args) {
        this.core = core;
        this.source = source;
        // A null args array becomes an empty one, so size, has and rest never need a null check.
        this.args = args == null ? new String[0] : args;
    }

    public CustomizerCore core() { return core; }
    /** Console inclusa. */
    public CommandSender sender() { return source.getSender(); }

    /** Player vero, o fallimento con messaggio traducibile. */
    public Player player() {
        if (source.getSender() instanceof Player p) return p;
        throw fail("command.player-only");
    }

    public Player playerOrNull() {
        return source.getSender() instanceof Player p ? p : null;
    }

    public boolean isPlayer() {
        return source.getSender() instanceof Player;
    }

    // ---- Argomenti ----

    public String[] args() { return args; }
    public int size() { return args.length; }
    /**
     * A blank argument counts as missing. The index must not be negative, because only the upper
     * bound is checked.
     */
    public boolean has(int index) { return index < args.length && !args[index].isBlank(); }

    /** Argomento grezzo, o null se mancante/vuoto. */
    public String str(int index) {
        return has(index) ? args[index] : null;
    }

    /**
     * The fallback also applies when the argument is present but blank.
     */
    public String str(int index, String fallback) {
        return has(index) ? args[index] : fallback;
    }

    public String lower(int index, String fallback) {
        String s = str(index, fallback);
        // ROOT keeps lowercasing the same on any server locale. A null fallback passes through as
        // null.
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** Unisce con spazi tutto cio' che resta da index in poi. */
    public String rest(int index) {
        // Past the end this gives an empty string. Inside the range, blank arguments are joined
        // too.
        if (index >= args.length) return "";
        return String.join(" ", Arrays.copyOfRange(args, index, args.length));
    }

    /** Intero con default silenzioso. */
    public int intOr(int index, int fallback) {
        if (!has(index)) return fallback;
        try {
            // Malformed text and values outside the int range both fall back silently.
            return Integer.parseInt(args[index]);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Quantita' letta con NumberUtil. Fallisce con chiave leggibile. */
    public long amount(int index) {
        String raw = str(index);
        // A missing value and an unparsable value get different keys, so the user sees which case
        // happened.
        if (raw == null) throw fail("common.missing-amount");
        Long parsed = NumberUtil.parseAmount(raw, null);
        if (parsed == null) throw fail("common.invalid-number", "value", raw);
        return parsed;
    }

    // ---- Lookup player ----

    /** Online (anche col nome quasi giusto), o fallimento tipizzato. */
    public Player onlinePlayer(int index) {
        String name = str(index);
        if (name == null) throw fail("command.unknown-player", "name", "?");
        // Exact match comes first, so a full name is never taken over by another player whose name
        // starts with it.
        Player exact = Bukkit.getPlayerExact(name);
        if (exact != null) return exact;
        // Fallback: corrispondenza sull'inizio del nome
        Player any = Bukkit.getPlayer(name);
        if (any != null) return any;
        throw fail("command.unknown-player", "name", name);
    }

    /** Online, poi cache del server, poi ricerca per nome. */
    public OfflinePlayer anyPlayer(int index) {
        String name = str(index);
        if (name == null) throw fail("command.unknown-player", "name", "?");
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        // Only names the server already knows are resolved here, without a lookup.
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        if (cached != null) return cached;
        OfflinePlayer guess = Bukkit.getOfflinePlayer(name);
        // getOfflinePlayer by name always returns an object, so hasPlayedBefore is what rejects
        // names never seen on this server.
        if (!guess.hasPlayedBefore()) throw fail("command.unknown-player", "name", name);
        return guess;
    }

    // ---- Messaggi ----

    public void msg(String key, Object... placeholders) {
        core.messages().send(sender(), key, placeholders);
    }

    /**
     * Testo di campo (descrizioni dal file, valori utente): MiniMessage puro,
     * senza catalogo. Per la VOCE dei comandi usare {@link #msg}.
     */
    public void raw(String miniMessage, Object... placeholders) {
        core.messages().sendRaw(sender(), miniMessage, placeholders);
    }

    // ---- Controlli ----

    public ShadowCommand.CommandFailure fail(String messageKey, Object... placeholders) {
        // This returns the failure instead of throwing it, so callers write "throw fail(...)" and
        // the compiler sees the branch end.
        return new ShadowCommand.CommandFailure(messageKey, placeholders);
    }

    public boolean permission(String node) {
        return sender().hasPermission(node);
    }

    /** Fallisce con command.no-permission se manca il permesso. */
    public void require(String node) {
        if (!sender().hasPermission(node)) throw fail("command.no-permission", "perm", node);
    }

    public Locale locale() {
        return core.messages().locale(sender());
    }
}
