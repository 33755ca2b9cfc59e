// Stand-in for the licence server (none can be reached here): a loopback HTTP endpoint that refuses every claim.
package stub.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stub.Out;

/** Answers every request (the plugins POST {@code code=...&fingerprint=...}) with 403 and a one-line refusal. */
public final class LicenseServer {

    private final HttpServer http;

    public LicenseServer() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        http.createContext("/", this::refuse);
        http.start();
    }

    private void refuse(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Out.line("[license-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> 403");
        byte[] answer = "codice non riconosciuto (server di prova: rifiuta ogni richiesta)".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(403, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() { http.stop(0); }
}
