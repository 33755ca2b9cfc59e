// Stand-in for org.bukkit.plugin.PluginLogger (no registry serves Paper).
package org.bukkit.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import stub.Out;

/**
 * The logger of a plugin (or of the server), printing {@code [<name>] INFO: msg} through {@link Out}.
 * It is registered with java.util.logging under the plugin's name, so the bootstrap's slf4j
 * ComponentLogger of that name prints the same way.
 */
public final class PluginLogger extends Logger {

    private static final Map<String, PluginLogger> LOGGERS = new ConcurrentHashMap<>();
    private static final SimpleFormatter FORMAT = new SimpleFormatter();

    private PluginLogger(String name) {
        super(name, null);
        setUseParentHandlers(false);
        setLevel(Level.INFO);
        LogManager.getLogManager().addLogger(this);
    }

    /** The one logger of this name. */
    public static PluginLogger of(String name) {
        return LOGGERS.computeIfAbsent(name, PluginLogger::new);
    }

    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        int level = record.getLevel().intValue();
        String tag = level >= Level.SEVERE.intValue() ? "ERROR" : level >= Level.WARNING.intValue() ? "WARN" : "INFO";
        Out.line("[" + getName() + "] " + tag + ": " + FORMAT.formatMessage(record));
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            Out.lines("", trace.toString().stripTrailing());
        }
    }
}
