package net.lorletix.customizer.models.core.command;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Arrays;
import java.util.Locale;

import net.lorletix.customizer.models.ModelsCore;
import net.lorletix.customizer.models.core.text.NumberUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Ciò che riceve un comando.
 *
 * <p>Un piccolo insieme di letture già pronte e controllate: conversioni,
 * giocatori online o no, coda del messaggio, permessi.</p>
 *
 * <p>Gli indici seguono gli argomenti senza il nome del comando.</p>
 */
public final class CommandCtx {

    private final ModelsCore core;
    private final CommandSourceStack source;
    private final String[] args;

    public CommandCtx(ModelsCore core, CommandSourceStack source, String[] args) {
        this.core = core;
        this.source = source;
        // Null args become an empty array, so every reader below can use args.length without a
        // null check.
        this.args = args == null ? new String[0] : args;
    }

    public ModelsCore core() {
        return core;
    }

    public CommandSender sender() {
        return source.getSender();
    }

    /**
     * Il mittente come giocatore. Se non è un giocatore lancia un
     * {@link ShadowCommand.CommandFailure}: basta chiamarlo all'inizio.
     */
    public Player player() {
        if (source.getSender() instanceof Player player) {
            return player;
        }
        // This throws instead of returning null, so callers can use the result without a check.
        // playerOrNull is the variant that does not throw.
        throw new ShadowCommand.CommandFailure("command.player-only");
    }

    /** Come {@link #player()} ma restituisce null se non è un giocatore. */
    public Player playerOrNull() {
        return source.getSender() instanceof Player player ? player : null;
    }

    public boolean isPlayer() {
        return source.getSender() instanceof Player;
    }

    public String[] args() {
        return args;
    }

    public int size() {
        return args.length;
    }

    public boolean has(int index) {
        // An argument made only of whitespace counts as missing, so str, intOr and amount fall
        // back on it as they do past the end.
        return index < args.length && !args[index].isBlank();
    }

    /** L'argomento grezzo, o null se manca. */
    public String str(int index) {
        return has(index) ? args[index] : null;
    }

    public String str(int index, String fallback) {
        return has(index) ? args[index] : fallback;
    }

    /** Come {@link #str(int, String)} ma in minuscolo: le keyword non dipendono dalle maiuscole. */
    public String lower(int index, String fallback) {
        String value = str(index, fallback);
        // This is null only when the argument is missing and the fallback is null. Locale.ROOT
        // keeps the lower-casing the same whatever the server's default locale is.
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }

    /** Tutto ciò che segue dall'indice, unito con spazi. */
    public String rest(int index) {
        // An index at or past the end gives an empty string, never null. Blank arguments inside
        // the range are still joined: ["a", "", "b"] from 0 gives "a  b".
        if (index >= args.length) {
            return "";
        }
        return String.join(" ", Arrays.copyOfRange(args, index, args.length));
    }

    public int intOr(int index, int fallback) {
        if (!has(index)) return fallback;
        try {
            // Only plain decimal ints are accepted. Text outside the int range also throws
            // NumberFormatException and returns the fallback.
            return Integer.parseInt(args[index]);
        } catch (NumberFormatException notANumber) {
            return fallback;
        }
    }

    /**
     * Quantità letta con {@link NumberUtil#parseAmount}: lancia l'errore già
     * tradotto se manca o non è un numero.
     */
    public long amount(int index) {
        String raw = str(index);
        if (raw == null) {
            throw fail("common.missing-amount");
        }
        // Null is passed as the fallback and tested below, so an unparsable amount is reported
        // instead of becoming a default value.
        Long value = NumberUtil.parseAmount(raw, null);
        if (value == null) {
            throw fail("common.invalid-number", "value", raw);
        }
        return value;
    }

    /** Il giocatore online col nome dato, o lancia l'errore già tradotto. */
    public Player onlinePlayer(int index) {
        String name = str(index);
        if (name == null) {
            // "?" fills the name placeholder when no name was given.
            throw fail("command.unknown-player", "name", "?");
        }
        // The exact match comes first, so a full name is never taken over by Bukkit's partial-name
        // match on another player.
        Player found = Bukkit.getPlayerExact(name);
        if (found == null) {
            // Ricerca meno rigida solo come ripiego.
            found = Bukkit.getPlayer(name);
        }
        if (found == null) {
            throw fail("command.unknown-player", "name", name);
        }
        return found;
    }

    /**
     * Giocatore anche se offline. Prima si cerca tra gli online, poi nella
     * cache; solo alla fine si ricorre a <code>Bukkit.getOfflinePlayer</code>.
     */
    public OfflinePlayer anyPlayer(int index) {
        String name = str(index);
        if (name == null) {
            throw fail("command.unknown-player", "name", "?");
        }
        Player online = Bukkit.getPlayerExact(name);
        // A Player is already an OfflinePlayer, so an online player is returned as it is.
        if (online != null) return online;
        // The cache is tried before getOfflinePlayer(String), which may have to look the name up
        // remotely and block.
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        if (cached != null) return cached;
        OfflinePlayer fallback = Bukkit.getOfflinePlayer(name);
        // getOfflinePlayer never returns null for a name, so "never played here" is the test for
        // an unknown name.
        if (!fallback.hasPlayedBefore()) {
            throw fail("command.unknown-player", "name", name);
        }
        return fallback;
    }

    /** Invia un messaggio dal lang al mittente. */
    public void msg(String key, Object... placeholders) {
        core.messages().send(sender(), key, placeholders);
    }

    /** Invia MiniMessage grezzo al mittente. */
    public void raw(String miniMessage, Object... placeholders) {
        core.messages().sendRaw(sender(), miniMessage, placeholders);
    }

    /**
     * Ferma l'esecuzione con un messaggio di errore tradotto. Usare come:
     * <pre>throw ctx.fail("common.missing-amount");</pre>
     */
    public ShadowCommand.CommandFailure fail(String key, Object... placeholders) {
        // The failure is returned, not thrown, so the caller writes throw and the compiler sees
        // that the path ends.
        return new ShadowCommand.CommandFailure(key, placeholders);
    }

    /** Il mittente ha questo permesso? */
    public boolean permission(String node) {
        return sender().hasPermission(node);
    }

    /** Come {@link #permission(String)} ma lancia l'errore di permesso negato. */
    public void require(String node) {
        if (!sender().hasPermission(node)) {
            // The node goes into the "perm" placeholder of the message.
            throw fail("command.no-permission", "perm", node);
        }
    }

    /** Lingua del mittente, utile per rendere gli elenchi. */
    public Locale locale() {
        return core.messages().locale(sender());
    }
}
