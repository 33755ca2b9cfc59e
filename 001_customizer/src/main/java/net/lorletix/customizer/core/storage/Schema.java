package net.lorletix.customizer.core.storage;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The on-disk shape of the SQL feature store.
 *
 * <p>Four tables, named by the {@link Database}:
 * <ul>
 *   <li>blocks — block IDs keyed by world and coordinates.</li>
 *   <li>missing — content referenced but not seen, with first/last sighting and a count.</li>
 *   <li>stats — scalar counters.</li>
 *   <li>meta — schema version and other singletons.</li>
 * </ul>
 *
 * <p>Statements are written with {@code ?} placeholders and run through
 * {@link Database#update} / {@link Database#first}, so the values flow as JDBC parameters.
 * The upserts use MySQL's {@code ON DUPLICATE KEY UPDATE} syntax.
 */
public final class Schema {
    /** Bump when the layout changes; {@link #migrate} upgrades older databases. */
    public static final int VERSION = 1;

    /**
     * Static holder for the table DDL and upsert SQL; never instantiated.
     */
    private Schema() {}

    /** One statement per list element, creating the tables in order. */
    static List<String> statements(Database db) {
        List<String> sql = new ArrayList<>();
        // The meta table is created first because migrate reads the schema version from it right
        // after the tables exist.
        sql.add("CREATE TABLE IF NOT EXISTS " + db.tMeta
                + " (k VARCHAR(64) NOT NULL PRIMARY KEY,"
                + "v VARCHAR(255) NULL)");
        sql.add("CREATE TABLE IF NOT EXISTS " + db.tBlocks
                + " (world VARCHAR(64) NOT NULL,"
                + "x INT NOT NULL,"
                + "y INT NOT NULL,"
                + "z INT NOT NULL,"
                + "block VARCHAR(64) NOT NULL,"
                + "placed_at BIGINT NOT NULL DEFAULT 0,"
                + "placed_by CHAR(36) NULL,"
                + "PRIMARY KEY (world, x, y, z))");
        sql.add("CREATE TABLE IF NOT EXISTS " + db.tMissing
                + " (kind VARCHAR(16) NOT NULL,"
                + "id VARCHAR(96) NOT NULL,"
                + "first_seen BIGINT NOT NULL DEFAULT 0,"
                + "last_seen BIGINT NOT NULL DEFAULT 0,"
                + "seen BIGINT NOT NULL DEFAULT 0,"
                + "detail VARCHAR(255) NULL,"
                + "PRIMARY KEY (kind, id))");
        sql.add("CREATE TABLE IF NOT EXISTS " + db.tStats
                + " (k VARCHAR(64) NOT NULL PRIMARY KEY,"
                + "v BIGINT NOT NULL DEFAULT 0)");
        return sql;
    }

    /**
     * The secondary indexes, in create order. MySQL has no
     * {@code CREATE INDEX IF NOT EXISTS}, so {@link #createIndexes} creates each in turn
     * and ignores the error from an index that already exists.
     */
    private static List<String> indexes(Database db) {
        List<String> sql = new ArrayList<>();
        sql.add("CREATE INDEX idx_sc_blocks_id ON " + db.tBlocks + " (block)");
        sql.add("CREATE INDEX idx_sc_blocks_world ON " + db.tBlocks + " (world)");
        sql.add("CREATE INDEX idx_sc_missing_seen ON " + db.tMissing + " (last_seen)");
        return sql;
    }

    /**
     * Add the secondary indexes. On H2 the statements get {@code IF NOT EXISTS}; elsewhere a
     * failure (typically the index already being present) is ignored.
     */
    static void createIndexes(Database db, Statement statement) {
        boolean ifNotExists = supportsIndexIfNotExists(statement);
        for (String sql : indexes(db)) {
            try {
                // Any SQLException is swallowed, so one failing index never stops the remaining
                // ones from being tried.
                statement.executeUpdate(ifMissing(sql, ifNotExists));
            } catch (SQLException ignored) {
                // index already present
            }
        }
    }

    /** Bring an existing database up to {@link #VERSION}. */
    static void migrate(Database db, Statement statement) {
        int found = readVersion(db);
        if (found == VERSION) return;

        // A mismatch (including a brand-new database) just records the current version.
        writeVersion(db);
    }

    private static int readVersion(Database db) {
        Long value = db.first("SELECT v FROM " + db.tMeta + " WHERE k = ?", rows -> {
            try {
                return Long.parseLong(rows.getString(1));
            } catch (NumberFormatException bad) {
                return 0L;
            }
        }, "schema-version");
        // A missing row yields null and an unparseable value yields 0L. Both read as version 0, so
        // a fresh database always differs from VERSION and gets it written.
        return value == null ? 0 : value.intValue();
    }

    private static void writeVersion(Database db) {
        // Update first and insert only when no row matched. This stores the version without a
        // dialect-specific upsert.
        int updated = db.update("UPDATE " + db.tMeta + " SET v = ? WHERE k = ?",
                String.valueOf(VERSION), "schema-version");
        if (updated <= 0) {
            db.update("INSERT INTO " + db.tMeta + " (k, v) VALUES (?,?)",
                    "schema-version", String.valueOf(VERSION));
        }
    }

    /** Upsert a placed block. */
    public static String placeBlock(Database db) {
        // Seven parameters in column order. A second placement at the same world and x/y/z
        // replaces block, placed_at and placed_by rather than adding a row.
        return "INSERT INTO " + db.tBlocks + " (world, x, y, z, block, placed_at, placed_by) VALUES (?,?,?,?,?,?,?) "
                + "ON DUPLICATE KEY UPDATE block = VALUES(block), placed_at = VALUES(placed_at), placed_by = VALUES(placed_by)";
    }

    /** Upsert a missing-content record, bumping its sighting count. */
    public static String noteMissing(Database db) {
        // Five parameters (kind, id, first_seen, last_seen, detail); seen is fixed at 1 on insert.
        // On a repeat sighting first_seen is kept, last_seen and detail are overwritten and seen
        // is incremented.
        return "INSERT INTO " + db.tMissing + " (kind, id, first_seen, last_seen, seen, detail) VALUES (?,?,?,?,1,?) "
                + "ON DUPLICATE KEY UPDATE last_seen = VALUES(last_seen), "
                + "seen = seen + 1, detail = VALUES(detail)";
    }

    /** Upsert + increment a scalar counter. */
    public static String bumpStat(Database db) {
        // The bound value is a delta, not a total: a counter at 5 bumped with 3 becomes 8, and a
        // new key just stores the delta.
        return "INSERT INTO " + db.tStats + " (k, v) VALUES (?,?) "
                + "ON DUPLICATE KEY UPDATE v = v + VALUES(v)";
    }

    /** H2 supports {@code CREATE … INDEX IF NOT EXISTS}; MySQL does not. */
    private static boolean supportsIndexIfNotExists(Statement statement) {
        try {
            String product = statement.getConnection().getMetaData().getDatabaseProductName();
            // A null product name counts as not H2, so the index errors are left to be ignored
            // instead.
            return product != null && product.startsWith("H2");
        } catch (SQLException unknown) {
            return false;
        }
    }

    private static String ifMissing(String sql, boolean supported) {
        // Only the leading keywords change: "CREATE INDEX idx_sc_blocks_id ON t (block)" becomes
        // "CREATE INDEX IF NOT EXISTS idx_sc_blocks_id ON t (block)".
        if (!supported) return sql;
        if (sql.startsWith("CREATE UNIQUE INDEX ")) {
            return "CREATE UNIQUE INDEX IF NOT EXISTS " + sql.substring("CREATE UNIQUE INDEX ".length());
        }
        if (sql.startsWith("CREATE INDEX ")) {
            return "CREATE INDEX IF NOT EXISTS " + sql.substring("CREATE INDEX ".length());
        }
        return sql;
    }
}
