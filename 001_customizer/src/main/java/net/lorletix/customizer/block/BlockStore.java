package net.lorletix.customizer.block;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.storage.Schema;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * L'elenco di DOVE sono i nostri blocchi, salvato nel database e tenuto in
 * memoria.
 *
 * Serve a distinguere un nostro blocco dal blocco nota che un giocatore mette
 * a mano: senza l'elenco le difese restano spente.
 *
 * La domanda "e' nostro?" si risponde dalla memoria, senza query.
 */
public final class BlockStore {

    private final CustomizerCore core;
    private boolean enabled = true;

    /** world -> set di posizioni impacchettate ((x,y,z) in un long). */
    private final Map<String, Set<Long>> positions = new ConcurrentHashMap<>();
    private volatile boolean indexed;

    public BlockStore(CustomizerCore core) {
        this.core = core;
    }

    public void enabled(boolean value) {
        this.enabled = value;
        if (!value) {
            positions.clear();
            indexed = false;
        }
    }

    public boolean enabled() {
        return enabled && core.db() != null;
    }

    private static long pack(int x, int y, int z) {
        // x e z sui 26 bit bassi, y sui 12 bit bassi.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static String worldOf(Block block) {
        return block.getWorld() == null ? "?" : block.getWorld().getName();
    }

    /**
     * E' davvero uno dei nostri? Risponde dalla memoria, senza andare al
     * database. E quando l'elenco non e' ancora completo risponde di no: e' la
     * risposta che non distrugge niente.
     */
    public boolean owns(Block block) {
        if (block == null || !indexed) return false;
        Set<Long> inWorld = positions.get(worldOf(block));
        return inWorld != null && inWorld.contains(pack(block.getX(), block.getY(), block.getZ()));
    }

    /**
     * L'elenco e' completo, o siamo ancora a meta'? Finche' non e' completo,
     * {@link #owns} risponde sempre di no.
     */
    public boolean indexed() {
        return indexed;
    }

    /** Quanti ne ricordiamo in memoria. */
    public int indexedCount() {
        int total = 0;
        for (Set<Long> inWorld : positions.values()) total += inWorld.size();
        return total;
    }

    /** Legge tutto l'elenco dal database in memoria, in background. */
    public void loadIndex() {
        positions.clear();
        indexed = false;
        if (!enabled()) {
            // Niente elenco = niente difesa: un blocco personalizzato si comporta
            // come un blocco nota qualunque, ma nessun blocco nota di chi gioca
            // verra' mai toccato.
            core.plugin().getLogger().info("Blocchi: non tengo l'elenco di dove "
                    + "sono (storage spento o blocks.track-placed: false), quindi non "
                    + "posso distinguere un nostro blocco dal blocco nota di un "
                    + "giocatore. Le difese restano spente: i blocchi si vedono ma si "
                    + "comportano da blocchi nota, e in cambio nessun blocco nota di "
                    + "chi gioca viene toccato.");
            return;
        }

        core.scheduler().async(() -> {
            try {
                core.db().query("SELECT world, x, y, z FROM " + core.db().tBlocks, rs -> {
                    positions.computeIfAbsent(rs.getString(1),
                                    k -> ConcurrentHashMap.newKeySet())
                            .add(pack(rs.getInt(2), rs.getInt(3), rs.getInt(4)));
                    return null;
                });
                indexed = true;
            } catch (Throwable t) {
                core.plugin().getLogger().warning("Blocchi: non si riesce a leggere "
                        + "dove sono i blocchi personalizzati (" + t + "). Le difese "
                        + "restano spente fino al prossimo riavvio: meglio un nostro "
                        + "blocco che si comporta da blocco nota che il circuito di "
                        + "redstone di qualcuno che smette di funzionare.");
            }
        });
    }

    public void remember(Block block, String id, UUID by) {
        if (!enabled()) return;
        positions.computeIfAbsent(worldOf(block), k -> ConcurrentHashMap.newKeySet())
                .add(pack(block.getX(), block.getY(), block.getZ()));
        Location loc = block.getLocation();
        String world = loc.getWorld() == null ? "?" : loc.getWorld().getName();
        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        long now = System.currentTimeMillis();
        final String placedBy = by == null ? null : by.toString();
        core.scheduler().async(() ->
                core.db().update(Schema.placeBlock(core.db()),
                        world, x, y, z, id, now, placedBy));
    }

    public void forget(Block block) {
        if (!enabled()) return;
        Set<Long> inWorld = positions.get(worldOf(block));
        if (inWorld != null) inWorld.remove(pack(block.getX(), block.getY(), block.getZ()));
        Location loc = block.getLocation();
        String world = loc.getWorld() == null ? "?" : loc.getWorld().getName();
        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        core.scheduler().async(() -> core.db().update(
                "DELETE FROM " + core.db().tBlocks
                        + " WHERE world = ? AND x = ? AND y = ? AND z = ?",
                world, x, y, z));
    }

    /** Quanti blocchi con questo id risultano piazzati. */
    public long countOf(String id) {
        if (!enabled()) return 0;
        return core.db().count(
                "SELECT COUNT(*) FROM " + core.db().tBlocks + " WHERE block = ?",
                id.toLowerCase(Locale.ROOT));
    }

    /** Dove sono: i piu' recenti per primi. */
    public List<String> where(String id, int limit) {
        if (!enabled()) return List.of();
        return core.db().query(
                "SELECT world, x, y, z FROM " + core.db().tBlocks + " WHERE block = ?"
                        + " ORDER BY placed_at DESC LIMIT " + Math.max(1, Math.min(100, limit)),
                rs -> rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4),
                id.toLowerCase(Locale.ROOT));
    }

    /** Quanti ne abbiamo registrati, in tutto. */
    public long total() {
        if (!enabled()) return 0;
        return core.db().count("SELECT COUNT(*) FROM " + core.db().tBlocks);
    }

    /**
     * Blocchi registrati il cui id non esiste piu' tra i blocchi conosciuti,
     * ciascuno col numero di piazzati.
     */
    public List<String> orphans() {
        if (!enabled()) return List.of();
        List<String> known = core.blocks().ids();
        return core.db().query(
                "SELECT block, COUNT(*) FROM " + core.db().tBlocks + " GROUP BY block",
                rs -> {
                    String id = rs.getString(1);
                    long count = rs.getLong(2);
                    return known.contains(id) ? null : id + " (" + count + " piazzati)";
                });
    }
}
