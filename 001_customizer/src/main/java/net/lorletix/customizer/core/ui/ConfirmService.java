package net.lorletix.customizer.core.ui;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.kyori.adventure.text.Component;
import net.lorletix.customizer.CustomizerCore;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Conferme in chat con bottoni [Si] [No]. Per impostazione predefinita si hanno
 * 30 secondi di tempo; una sola richiesta pendente per giocatore.
 */
public final class ConfirmService {

    /** Una richiesta di conferma pendente. Le callback girano sul thread del giocatore. */
    private record Pending(UUID player, Runnable onConfirm, Runnable onCancel, long expiresAt) {}

    private final CustomizerCore core;
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();
    /**
     * Changed only through timeout(value), which ignores null, zero and negative values.
     */
    private Duration timeout = Duration.ofSeconds(30);

    public ConfirmService(CustomizerCore core) { this.core = core; }

    public void timeout(Duration value) {
        if (value != null && !value.isZero() && !value.isNegative()) this.timeout = value;
    }

    /** Invia la domanda in chat con i bottoni; onConfirm gira sul thread del giocatore. */
    public void ask(Player player, String questionKey, Runnable onConfirm, Object... messageTags) {
        ask(player, questionKey, onConfirm, null, messageTags);
    }

    public void ask(Player player, String questionKey, Runnable onConfirm, Runnable onCancel, Object... messageTags) {
        // There is no timer. Expired requests are dropped only here and in answer.
        purgeExpired();
        // Una richiesta alla volta per giocatore: quella nuova scarta la vecchia.
        pending.values().removeIf(p -> p.player().equals(player.getUniqueId()));
        // Il token finisce nel comando di due bottoni: solo base36.
        String token = Long.toString(sequence.incrementAndGet(), 36)
                + Long.toString(System.nanoTime() % 1296, 36);
        // The expiry is wall-clock milliseconds, fixed when the question is asked.
        pending.put(token, new Pending(player.getUniqueId(), onConfirm, onCancel,
                System.currentTimeMillis() + timeout.toMillis()));
        core.messages().send(player, questionKey, messageTags);
        player.sendMessage(buttons(player, token));
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.6f);
    }

    private Component buttons(Player viewer, String token) {
        return ChatButtons.pair(core, viewer, "/scusconfirm " + token, "/scusconfirm annulla-" + token);
    }

    /** Conferma/annulla con il token del bottone. Token sconosciuto = scaduto o altrui. */
    public void answer(Player player, String rawToken) {
        purgeExpired();
        boolean cancel = rawToken.startsWith("annulla-");
        String token = cancel ? rawToken.substring("annulla-".length()) : rawToken;
        Pending pending = this.pending.get(token);
        // Solo il suo giocatore la toglie: la risposta di un altro la lascia in attesa.
        if (pending == null || !pending.player().equals(player.getUniqueId()) || !this.pending.remove(token, pending)) {
            core.messages().send(player, "confirm.expired");
            return;
        }
        if (cancel) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.8f);
            core.messages().send(player, "confirm.cancelled");
            // Both callbacks go through the scheduler's entity task for this player, never inline.
            if (pending.onCancel() != null) core.scheduler().entity(player, pending.onCancel());
            return;
        }
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.6f, 1.4f);
        core.scheduler().entity(player, pending.onConfirm());
    }

    public void clear(UUID player) { pending.values().removeIf(p -> p.player().equals(player)); }

    private void purgeExpired() {
        long now = System.currentTimeMillis();
        pending.values().removeIf(p -> p.expiresAt() <= now);
    }

    public int pendingCount() { return pending.size(); }
}
