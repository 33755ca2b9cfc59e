// Stand-in for the Paper server program (no registry serves Paper): the console host the README starts.
package stub.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code java stub.host.Main [--economy] <plugin jar or classes folder>...}: loads the plugins with
 * their data under {@code run/plugins/<name>/}, then runs each line of standard input until
 * {@code stop} or the end of input.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        boolean economy = false;
        List<Path> plugins = new ArrayList<>();
        for (String arg : args) {
            if (arg.equals("--economy")) {
                economy = true;
            } else {
                plugins.add(Path.of(arg));
            }
        }
        Host host = new Host(Path.of("run"), plugins, economy);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped() && (line = in.readLine()) != null) {
            host.exec(line);
        }
        host.stop();
        System.exit(0);
    }
}
