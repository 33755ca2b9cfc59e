package net.lorletix.customizer.models;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stub.host.Host;

/**
 * Starts the stand-in server with ShadowCustomizerModels (and ShadowCustomizer, unless left out)
 * loaded as Paper loads their jars, and runs console lines and player verbs on it.
 */
final class TestServer implements AutoCloseable {

    final Path dir;
    final Host host;

    /** Writes each {@code path, content} pair into the plugin's data folder, then starts the server. */
    TestServer(Path dir, boolean withCustomizer, String... files) {
        this.dir = dir;
        // Files come in path, content pairs; a trailing unpaired path is ignored. They are written
        // before the host starts so the plugin reads them at load.
        for (int i = 0; i + 1 < files.length; i += 2) write(files[i], files[i + 1]);
        List<Path> plugins = withCustomizer
                ? List.of(Path.of("../001_customizer/target/classes"), Path.of("target/classes"))
                : List.of(Path.of("target/classes"));
        this.host = new Host(dir, plugins, false);
    }

    TestServer(Path dir, String... files) {
        this(dir, true, files);
    }

    /** Runs each line and returns everything printed, one line of output per element. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.exec(line));
        return out;
    }

    /** Runs the lines and returns the output as one text. */
    String text(String... lines) {
        return String.join("\n", run(lines));
    }

    Path data(String path) {
        // All paths in tests resolve inside the plugin's own data folder.
        return dir.resolve("plugins/ShadowCustomizerModels").resolve(path);
    }

    void write(String path, String content) {
        try {
            // Creates parent folders such as models/ and replaces any existing file.
            Files.createDirectories(data(path).getParent());
            Files.writeString(data(path), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        // Stops the host so each try-with-resources block leaves no server running.
        host.stop();
    }
}
