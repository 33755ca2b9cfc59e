/*
 * Serves one file over HTTP using the JDK's built-in server, answering every GET on any path with
 * the file's bytes as a zip attachment and any other method with 405. Calling start first stops
 * any running instance, records the file and port, and refuses to start when the file does not
 * exist yet. It then binds, hands requests to a two-thread daemon pool and builds the address that
 * clients are told to use. The file is reopened on each request, so a rewritten file is served
 * without a restart. Calling stop releases the server and its pool and clears that address.
 */
package net.lorletix.customizer.models.pack;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lorletix.customizer.models.ModelsCore;

public final class PackServer {

    private final ModelsCore core;

    private HttpServer server;
    /**
     * Set by start even when start then fails, so the handler always reads the latest requested
     * file.
     */
    private File file;
    private String address = "";
    private int port;

    public PackServer(ModelsCore core) {
        this.core = core;
    }

    public boolean start(String bind, int port, String visible, File pack) {
        stop();
        this.file = pack;
        this.port = port;
        if (pack == null || !pack.isFile()) {
            this.core.log().warning("Il pacchetto non e' ancora stato generato: il server integrato non parte. Prova /" + this.core.label() + " generate.");
            return false;
        }
        try {
            // A blank bind uses the wildcard address on that port.
            InetSocketAddress socket = bind == null || bind.isBlank() ? new InetSocketAddress(port) : new InetSocketAddress(bind, port);
            this.server = HttpServer.create(socket, 0);
            this.server.createContext("/", exchange -> {
                if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                    // A length of -1 tells the server no body follows.
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                try {
                    // The size is read first because it becomes the Content-Length sent with the
                    // 200 status.
                    long size = Files.size(this.file.toPath());
                    exchange.getResponseHeaders().add("Content-Type", "application/zip");
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"pack.zip\"");
                    exchange.sendResponseHeaders(200, size);
                    try (InputStream in = Files.newInputStream(this.file.toPath()); OutputStream out = exchange.getResponseBody()) {
                        in.transferTo(out);
                    }
                } catch (Exception unreadable) {
                    // If reading fails before headers go out, the client gets 404. If the headers
                    // were already sent, this second send throws and is swallowed, and the
                    // response is simply cut short.
                    try {
                        exchange.sendResponseHeaders(404, -1);
                    } catch (Exception ignored) {
                    }
                } finally {
                    exchange.close();
                }
            });
            // Daemon threads keep the pool from holding the JVM open.
            this.server.setExecutor(Executors.newFixedThreadPool(2, runnable -> {
                Thread thread = new Thread(runnable, "ShadowCustomizerModels-Pack");
                thread.setDaemon(true);
                return thread;
            }));
            this.server.start();
            this.address = "http://" + (visible == null || visible.isBlank() ? guessHost(bind) : visible) + ":" + port + "/pack.zip";
            this.core.log().info("Server del pacchetto acceso su " + this.address);
            return true;
        } catch (Exception failed) {
            this.core.log().warning("Il server del pacchetto non e' partito sulla porta " + port + ": " + failed.getMessage());
            this.core.log().warning("Quasi sempre e' una porta gia' occupata. Cambiala in config.yml, oppure spegni il server integrato e servi la cartella da fuori.");
            // Cleared so running() reports false after a failed start.
            this.server = null;
            return false;
        }
    }

    public void stop() {
        if (this.server == null) {
            return;
        }
        try {
            this.server.stop(0);
        } catch (Exception ignored) {
        }
        // Stopping the server leaves its executor alive, so the pool is shut down here.
        if (this.server.getExecutor() instanceof ExecutorService pool) {
            pool.shutdown();
        }
        this.server = null;
        this.address = "";
    }

    public boolean running() {
        return this.server != null;
    }

    public String address() {
        return this.address;
    }

    public int port() {
        // Returns the last requested port, even if that start failed.
        return this.port;
    }

    // A wildcard or missing bind address can't be handed to clients, so fall back to loopback.
    private static String guessHost(String bind) {
        if (bind != null && !bind.isBlank() && !bind.equals("0.0.0.0")) {
            return bind;
        }
        return "127.0.0.1";
    }
}
