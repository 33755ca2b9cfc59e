package net.lorletix.customizer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stub.host.Host;

/**
 * Starts the stand-in server with ShadowCustomizer loaded from {@code target/classes}, as Paper
 * loads the jar, and runs console lines and player verbs on it.
 */
final class TestServer implements AutoCloseable {

    final Path dir;
    final Host host;

    /** Writes each {@code path, content} pair into the plugin's data folder, then starts the server. */
    TestServer(Path dir, boolean economy, String... files) {
        this.dir = dir;
        // A trailing path without content is ignored. Files are written before the host starts, so
        // the plugin reads them at load.
        for (int i = 0; i + 1 < files.length; i += 2) write(files[i], files[i + 1]);
        this.host = new Host(dir, List.of(Path.of("target/classes")), economy);
    }

    TestServer(Path dir, String... files) {
        this(dir, false, files);
    }

    /** Runs each line and returns everything printed, one line of output per element. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.exec(line));
        return out;
    }

    /** Runs the lines and returns the output as one text. */
    String text(String... lines) {
        // Joining with newlines lets an expected part span several output lines.
        return String.join("\n", run(lines));
    }

    /** The log of the start, as one text. */
    String startup() {
        return String.join("\n", host.startup());
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), "manca <" + part + "> in:\n" + out);
    }

    Path data(String path) {
        return dir.resolve("plugins/ShadowCustomizer").resolve(path);
    }

    void write(String path, String content) {
        try {
            // Nested paths such as recipes/mie.yml need their folders created first.
            Files.createDirectories(data(path).getParent());
            Files.writeString(data(path), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        // Stopping the host disables the plugin. StartupTest checks what that leaves behind.
        host.stop();
    }
}
