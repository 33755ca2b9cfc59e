package net.lorletix.customizer.core.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import net.lorletix.customizer.core.config.ConfigFile;
import net.lorletix.customizer.core.util.Ids;

import org.bukkit.plugin.Plugin;

/**
 * The SQL feature store: a local H2 file in the data folder by default, MySQL when
 * config.yml asks for it under {@code storage} and the licence allows it.
 *
 * <p>H2 runs in MySQL mode, so the {@link Schema} upserts work on both. One connection,
 * shared; every call is synchronized, so the async tasks may use it freely.
 */
public final class Database {
    /** File name of the local database, without H2's {@code .mv.db}. */
    private static final String LOCAL_FILE = "database";

    /**
     * Table names are the prefix from Ids.tablePrefix plus a fixed suffix. SQL elsewhere must use
     * these fields, never literal names, or a changed table-prefix in config.yml would point at
     * other tables.
     */
    public final String tMeta;
    public final String tBlocks;
    public final String tMissing;
    public final String tStats;

    private final String url;
    private final String user;
    private final String password;
    private final boolean local;
    private final String description;
    private final Logger log;
    private Connection connection;

    /** A row of a result, or null to leave that row out. */
    @FunctionalInterface
    public interface Mapper<T> {
        T map(ResultSet row) throws SQLException;
    }

    public Database(Plugin plugin, ConfigFile config, boolean mysqlAllowed) throws Exception {
        this.log = plugin.getLogger();
        // Without a config the local H2 file is used. The type is trimmed and compared
        // case-insensitively, so " MySQL " counts as mysql.
        String type = config == null ? "h2" : config.getString("storage.type", "h2").trim().toLowerCase(Locale.ROOT);
        boolean mysql = type.equals("mysql");
        // Asking for MySQL without the licence falls back to H2 with a warning instead of failing
        // startup.
        if (mysql && !mysqlAllowed) {
            log.warning("Archivio: MySQL fa parte della versione completa, uso il file H2 locale.");
            mysql = false;
        }
        if (mysql) {
            String host = config.getString("storage.mysql.host", "localhost");
            int port = config.getInt("storage.mysql.port", 3306, 1, 65535);
            String name = config.getString("storage.mysql.database", "shadowcustomizer");
            this.url = "jdbc:mysql://" + host + ":" + port + "/" + name;
            this.user = config.getString("storage.mysql.user", "root");
            this.password = config.getString("storage.mysql.password", "");
            this.description = "MySQL " + host + ":" + port + "/" + name;
        } else {
            File file = new File(plugin.getDataFolder(), LOCAL_FILE);
            // Registers the H2 driver with DriverManager before the first getConnection.
            org.h2.Driver.load();
            // MODE=MySQL lets H2 accept the same upsert syntax that Schema writes for MySQL.
            this.url = "jdbc:h2:" + file.getAbsolutePath() + ";MODE=MySQL";
            this.user = "sa";
            this.password = "";
            this.description = "H2 locale (" + LOCAL_FILE + ".mv.db)";
        }
        this.local = !mysql;

        // The table names must be set before Schema.statements runs, since it reads these fields.
        String prefix = Ids.tablePrefix(config == null ? null : config.getString("storage.table-prefix", "sc_"));
        this.tMeta = prefix + "meta";
        this.tBlocks = prefix + "blocks";
        this.tMissing = prefix + "missing";
        this.tStats = prefix + "stats";

        // The order matters: tables first, then indexes on them, then migrations of existing data.
        try (Statement statement = connection().createStatement()) {
            for (String sql : Schema.statements(this)) statement.executeUpdate(sql);
            Schema.createIndexes(this, statement);
            Schema.migrate(this, statement);
        } catch (Exception failed) {
            close(); // else the connection stays open and the file locked
            throw failed;
        }
    }

    /** The open connection, opened again if it was lost (a MySQL server drops idle ones). */
    private Connection connection() throws SQLException {
        // Called only from the constructor or while holding this object's lock. A connection that
        // fails the 2-second validity check is closed and replaced, so callers never see the drop.
        if (connection == null || !connection.isValid(2)) {
            if (connection != null) connection.close();
            connection = DriverManager.getConnection(url, user, password);
        }
        return connection;
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        // JDBC parameters start at 1. Each element of params fills the next '?' in order.
        for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
        return statement;
    }

    /** Runs an INSERT/UPDATE/DELETE; the number of rows touched. */
    public synchronized int update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            // SQL failures become unchecked, keeping the original exception as the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Every row mapped, rows mapped to null left out. */
    public synchronized <T> List<T> query(String sql, Mapper<T> row, Object... params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rows = statement.executeQuery()) {
            List<T> out = new ArrayList<>();
            while (rows.next()) {
                T value = row.map(rows);
                if (value != null) out.add(value);
            }
            return out;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The first row mapped, or null when there is none. */
    public <T> T first(String sql, Mapper<T> row, Object... params) {
        // This locks only inside query and reads every row before taking the first, so the SQL
        // should limit its own result.
        List<T> rows = query(sql, row, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Column 1 of the first row as a number; 0 when there is no row. */
    public long count(String sql, Object... params) {
        // getLong gives 0 for an SQL NULL, so only an empty result reaches the null check.
        Long value = first(sql, rows -> rows.getLong(1), params);
        return value == null ? 0 : value;
    }

    public boolean usingLocalFile() {
        return local;
    }

    public String description() {
        return description;
    }

    /**
     * A second call does nothing. A later call to connection() would open a new connection.
     */
    public synchronized void close() {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            log.warning("Archivio: chiusura non riuscita: " + e.getMessage());
        }
        connection = null;
    }
}
