package net.lorletix.customizer.models.license;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.lorletix.customizer.models.ModelsCore;
import net.lorletix.customizer.models.core.config.ConfigFile;

import org.bukkit.command.CommandSender;

/**
 * Il cancello della licenza: legge la chiave dal file {@value #KEY_FILE} della
 * cartella dati, la verifica offline e decide la versione. Senza una chiave
 * valida tutto gira nella versione gratuita.
 */
public final class LicenseService {

    public static final String KEY_FILE = "license.key";
    /** Negli ultimi giorni prima della scadenza la licenza vale ancora, ma lo si dice. */
    private static final int GRACE_DAYS = 7;

    public enum Tier { FREE, FULL }

    public enum State { NONE, INVALID, VALID, GRACE }

    private final ModelsCore core;
    private final String fingerprint;
    private final Set<String> announced = ConcurrentHashMap.newKeySet();

    private volatile String key;
    private volatile License license;
    private volatile Tier tier = Tier.FREE;
    private volatile State state = State.NONE;
    private volatile String reasonKey = "license.reason.missing";

    public LicenseService(ModelsCore core) {
        this.core = core;
        this.fingerprint = fingerprintOf(core.plugin().getDataFolder());
    }

    /** La chiave scritta nel file della cartella dati; null se il file non c'e'. */
    public static String readKeyFrom(File dataFolder) {
        File file = new File(dataFolder, KEY_FILE);
        if (!file.isFile()) return null;
        try {
            return Files.readString(file.toPath(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        reload();
    }

    /**
     * Rilegge la chiave da {@value #KEY_FILE} e la riverifica offline: buona (anche
     * negli ultimi giorni prima della scadenza) da' la versione completa; mancante,
     * illeggibile, scaduta o di un altro server lascia la gratuita.
     */
    public void reload() {
        try {
            key = readKeyFrom(core.plugin().getDataFolder());
        } catch (UncheckedIOException e) {
            core.log().warning("Non si riesce a leggere " + KEY_FILE + ": " + e.getCause().getMessage());
            key = null;
        }
        LicenseKey.Result result = LicenseKey.verify(key);
        license = result.license();
        if (!result.ok()) {
            set(result.status() == LicenseKey.Status.MISSING ? State.NONE : State.INVALID,
                    result.status().name().toLowerCase(Locale.ROOT));
        } else if (license.isUniversal()) {
            set(State.VALID, "valid");
        } else if (license.isExpired()) {
            set(State.INVALID, "expired");
        } else if (!license.allows(List.of(fingerprint))) {
            set(State.INVALID, "other-server");
        } else {
            set(!license.isPerpetual() && license.daysLeft() <= GRACE_DAYS ? State.GRACE : State.VALID, "valid");
        }
    }

    private void set(State newState, String reason) {
        state = newState;
        tier = newState == State.VALID || newState == State.GRACE ? Tier.FULL : Tier.FREE;
        reasonKey = "license.reason." + reason;
    }

    public Tier tier() {
        return tier;
    }

    public boolean isPremium() {
        return tier == Tier.FULL;
    }

    public State state() {
        return state;
    }

    /** Chiave del messaggio che spiega lo stato. */
    public String reasonKey() {
        return reasonKey;
    }

    public String maskedKey() {
        return LicenseKey.mask(key);
    }

    /** L'identita' di questa installazione, a cui una licenza puo' essere legata. */
    public String fingerprint() {
        return fingerprint;
    }

    public Limits limits() {
        return isPremium() ? Limits.FULL : Limits.FREE;
    }

    /** Dice se la funzione puo' girare; quando no, lo scrive nel log una volta sola. */
    public boolean feature(String description, boolean allowed) {
        if (!allowed && announced.add(description)) {
            core.log().info(description + ": fa parte della versione completa, qui resta spenta.");
        }
        return allowed;
    }

    /** Verifica la chiave; se e' buona la salva nel file e rilegge la licenza. */
    public LicenseKey.Result activate(String newKey) {
        LicenseKey.Result result = LicenseKey.verify(newKey);
        if (!result.ok()) return result;
        try {
            Files.writeString(new File(core.plugin().getDataFolder(), KEY_FILE).toPath(),
                    newKey.replaceAll("\\s+", "") + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reload();
        return result;
    }

    /**
     * Chiede una chiave al server delle licenze in cambio di un codice, fuori dal
     * thread principale. Una chiave nella risposta viene attivata; ogni rifiuto
     * arriva a chi ha chiesto.
     */
    public void claim(CommandSender sender, String code) {
        ConfigFile main = core.configs().main();
        String server = main == null ? "" : main.getString("license.server", "").trim();
        if (server.isEmpty()) {
            core.messages().send(sender, "license.claim-no-server");
            return;
        }
        core.messages().send(sender, "license.claim-sending");
        String body = "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                + "&fingerprint=" + URLEncoder.encode(fingerprint, StandardCharsets.UTF_8);
        core.scheduler().async(() -> {
            HttpResponse<String> answer;
            try (HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()) {
                answer = http.send(HttpRequest.newBuilder(URI.create(server))
                                .timeout(Duration.ofSeconds(10))
                                .header("Content-Type", "application/x-www-form-urlencoded")
                                .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                        HttpResponse.BodyHandlers.ofString());
            } catch (Exception e) {
                String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                core.scheduler().sync(() -> core.messages().send(sender, "license.claim-failed", "reason", reason));
                return;
            }
            String text = answer.body().trim();
            if (answer.statusCode() != 200) {
                String reason = text.isEmpty() ? "HTTP " + answer.statusCode() : text.lines().findFirst().orElse(text);
                core.scheduler().sync(() -> core.messages().send(sender, "license.claim-refused", "reason", reason));
                return;
            }
            core.scheduler().sync(() -> {
                LicenseKey.Result result = activate(text);
                if (result.ok()) {
                    core.messages().send(sender, "license.activate-ok", "licence", result.license().describe());
                } else {
                    core.messages().send(sender, "license.activate-failed", "reason", result.status().name());
                }
            });
        });
    }

    /** Impronta dell'installazione: nome della macchina e cartella del server. */
    private static String fingerprintOf(File dataFolder) {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (IOException unknown) {
            host = "localhost";
        }
        // plugins/<nome>/../.. = la cartella del server, la stessa per ogni plugin
        String serverFolder = new File(dataFolder.getAbsoluteFile(), "../..").toPath().normalize().toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((host + "|" + serverFolder).getBytes(StandardCharsets.UTF_8));
            return LicenseKey.hex(digest).substring(0, 16);
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible); // SHA-256 c'e' in ogni JVM
        }
    }
}
