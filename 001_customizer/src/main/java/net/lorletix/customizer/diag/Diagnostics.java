package net.lorletix.customizer.diag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.core.storage.Schema;
import net.lorletix.customizer.license.Limits;

/**
 * Collects what goes missing or gets skipped while loading: a definition that is asked for but
 * does not exist, one that is not loaded because of the free version's limit, a name that is not
 * recognised. None of these produce an error, so they are recorded here, counted and queryable.
 *
 * <p>Warnings are logged once per signature, but every occurrence is counted. Entries are also
 * written to the database when one is available.
 */
public final class Diagnostics {
    private final CustomizerCore core;

    /** A problem instance. */
    public record Entry(
            String kind,          // what kind of thing it is
            String id,            // what it points to
            String detail,        // where it was asked for
            long firstSeen,
            long lastSeen,
            long count) {}

    /**
     * Key is kind + "|" + id; detail holds only the most recent location.
     */
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    /** Signatures already announced: warn once, count as many times as necessary. */
    private final Map<String, Boolean> announced = new ConcurrentHashMap<>();
    private final AtomicLong noteCount = new AtomicLong();
    /** Cap on the entries and on the announced signatures. */
    private static final int MAX_ENTRIES = 500;

    public Diagnostics(CustomizerCore core) {
        this.core = core;
    }

    /** An id is called for but does not exist in the definitions. */
    public void missing(String kind, String id, String where) {
        note(kind, id, where);
        if (announceOnce("missing:" + kind + ":" + id)) {
            core.log().warning("Definizione mancante: " + kind + " '" + id + "' (" + where
                    + "). Gli oggetti gia' in giro restano com'erano. Elenco completo con /"
                    + core.label() + " diag.");
        }
    }

    /** Defined in the files, but not loaded because of the free version's limit. Files are not touched. */
    public void deferred(String kind, String id) {
        note("non-caricato-" + kind, id, "oltre il limite della versione gratuita");
        if (announceOnce("deferred:" + kind + ":" + id)) {
            // Any kind other than "mob" or "blocco" reports the item limit.
            int cap = kind.equals("mob") ? Limits.FREE.maxMobs()
                    : kind.equals("blocco") ? Limits.FREE.maxBlocks() : Limits.FREE.maxItems();
            core.log().info("Il " + kind + " '" + id + "' esiste nei file ma non e' caricato: la versione"
                    + " gratuita ne carica " + cap + ". Il file non e' stato toccato.");
        }
    }

    /** A name that is not recognised; that line is skipped. */
    public void unknown(String what, String value, String where) {
        note("nome-sconosciuto", what + "=" + value, where);
        if (announceOnce("unknown:" + what + ":" + value)) {
            core.log().warning("Non so cosa sia " + what + " '" + value + "' (" + where
                    + "). Quella riga viene saltata, il resto no.");
        }
    }

    /** Store the occurrence: in memory and in the database. */
    private void note(String kind, String id, String detail) {
        long now = System.currentTimeMillis();
        String key = kind + "|" + id;
        // Once the cap is reached, new keys are dropped but existing keys keep counting.
        if (!entries.containsKey(key) && entries.size() >= MAX_ENTRIES) return;
        entries.compute(key, (k, old) -> old == null
                ? new Entry(kind, id, detail, now, now, 1)
                : new Entry(kind, id, detail, old.firstSeen(), now, old.count() + 1));
        // The storage write is a roundtrip: we count every occurrence but write one in 20,
        // so many missing ids at once don't hammer the database.
        if (noteCount.incrementAndGet() % 20 != 1) return;
        if (core.db() == null) return;
        // The write runs off the calling thread; first and last seen are both set to the time of
        // this occurrence.
        core.scheduler().async(() -> {
            try {
                // Values are cut to 16, 96 and 255 characters before they are written.
                core.db().update(Schema.noteMissing(core.db()), cut(kind, 16), cut(id, 96),
                        now, now, cut(detail, 255));
            } catch (Exception ignored) {
                // A problem you can't record should NOT produce a second problem.
            }
        });
    }

    /** true the first time a signature is seen. The set is bounded like everything else. */
    private boolean announceOnce(String signature) {
        // After 500 signatures nothing more is announced until clear(), though note() still
        // counts.
        if (announced.size() >= MAX_ENTRIES) return false;
        // putIfAbsent makes sure only one concurrent caller gets true for a signature.
        return announced.putIfAbsent(signature, Boolean.TRUE) == null;
    }

    private static String cut(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, max);
    }

    /** All entries, most-asked-for first. */
    public List<Entry> all() {
        List<Entry> out = new ArrayList<>(entries.values());
        // Ties in count have no defined order.
        out.sort(Comparator.comparingLong(Entry::count).reversed());
        return out;
    }

    /** Only one kind, most-asked-for first. */
    public List<Entry> of(String kind) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries.values()) if (e.kind().equals(kind)) out.add(e);
        out.sort(Comparator.comparingLong(Entry::count).reversed());
        return out;
    }

    /** From the database, across restarts, most recently seen first. */
    public List<Entry> fromStorage(int limit) {
        if (core.db() == null) return List.of();
        return core.db().query(
                "SELECT kind, id, detail, first_seen, last_seen, seen FROM " + core.db().tMissing
                        + " ORDER BY last_seen DESC LIMIT " + Math.max(1, Math.min(200, limit)),
                rs -> new Entry(rs.getString(1), rs.getString(2), rs.getString(3),
                        rs.getLong(4), rs.getLong(5), rs.getLong(6)));
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Starts from a clean slate, in memory and in the database. */
    public void clear() {
        entries.clear();
        announced.clear();
        if (core.db() != null) {
            // The database delete is asynchronous, so entries noted right after clear() may still
            // be written and then removed.
            core.scheduler().async(() -> core.db().update("DELETE FROM " + core.db().tMissing));
        }
    }
}
