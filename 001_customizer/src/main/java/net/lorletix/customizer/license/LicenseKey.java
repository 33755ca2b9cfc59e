package net.lorletix.customizer.license;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Chiavi di licenza: payload versionato + firma Ed25519.
 *
 * <pre>SCM1.&lt;base64url(License.encode())&gt;.&lt;base64url(firma)&gt;</pre>
 *
 * <p>Verifica offline con le chiavi pubbliche incluse nel plugin.</p>
 */
public final class LicenseKey {
    public static final String PREFIX = "SCM1";
    private LicenseKey() {}

    /**
     * Chiavi pubbliche di firma (X.509, base64) e i loro hash SHA-256 esadecimali,
     * in coppia. Le chiavi la cui impronta non combacia vengono scartate.
     */
    private static final String[][] PUBLIC_KEYS = {
            {
                    "MCowBQYDK2VwAyEAPcYOUb",
                    "Ctq49S/yV5OhP/pqHyBa1Z",
                    "D3WGWv104VEJ6fk=",
            },
            {
                    "MCowBQYDK2VwAyEA+r",
                    "Q1vxhNBLL57wMr/SukAnWg",
                    "UQQKk/JX+fyZFy3envc=",
            }
    };
    private static final String[] PUBLIC_FINGERPRINTS = {
            "87078b70222a5baac2bcbe64f7a6d2409b067fabb7844127ed20d5b6cbc54825",
            "cad8b388ee19dd7d23847eb1eb2df3a10ad0ca251aa3c626ecdf38587b4f5a2d",
    };

    public enum Status { OK, MISSING, MALFORMED, UNSUPPORTED, FORGED, TAMPERED }

    /** Licenza se {@link #ok()}, altrimenti il motivo del rifiuto. */
    public record Result(License license, Status status) {
        public boolean ok() {
            return status == Status.OK && license != null;
        }

        static Result bad(Status problem) {
            return new Result(null, problem);
        }
    }

    /** Legge e verifica una chiave. Non legge MAI il tempo: la scadenza è compito del chiamante. */
    public static Result verify(String key) {
        if (key == null) return Result.bad(Status.MISSING);
        String trimmed = key.replaceAll("\\s+", "");
        if (trimmed.isEmpty()) return Result.bad(Status.MISSING);
        int first = trimmed.indexOf('.');
        int last = trimmed.lastIndexOf('.');
        if (first <= 0 || last <= first) return Result.bad(Status.MALFORMED);
        // Prefisso SCM con versione diversa da quella supportata: non supportata, non malformata.
        String version = trimmed.substring(0, first).toUpperCase(Locale.ROOT);
        if (!version.startsWith("SCM")) return Result.bad(Status.MALFORMED);
        if (!version.equals(PREFIX)) return Result.bad(Status.UNSUPPORTED);

        byte[] payload;
        byte[] signature;
        try {
            Base64.Decoder b64 = Base64.getUrlDecoder();
            payload = b64.decode(trimmed.substring(first + 1, last));
            signature = b64.decode(trimmed.substring(last + 1));
        } catch (IllegalArgumentException notBase64) {
            return Result.bad(Status.MALFORMED);
        }

        List<PublicKey> keys;
        try {
            keys = publicKeys();
        } catch (Exception e) {
            return Result.bad(Status.TAMPERED);
        }
        if (keys.isEmpty()) return Result.bad(Status.TAMPERED);

        // La licenza passa se la firma è valida per almeno una delle chiavi accettate.
        if (!signedByAny(keys, payload, signature)) return Result.bad(Status.FORGED);

        License license = License.decode(payload);
        if (license == null) return Result.bad(Status.MALFORMED);
        return new Result(license, Status.OK);
    }

    private static boolean signedByAny(List<PublicKey> keys, byte[] payload, byte[] signature) {
        for (PublicKey key : keys) {
            try {
                Signature verifier = Signature.getInstance("Ed25519");
                verifier.initVerify(key);
                verifier.update(payload);
                if (verifier.verify(signature)) return true;
            } catch (Exception ignored) {
                // chiave/algoritmo non validi: prova con la prossima
            }
        }
        return false;
    }

    /** Le chiavi concordanti con l'hash; vuoto = nessuna leggibile (illeggibile/manomessa). */
    private static List<PublicKey> publicKeys() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("Ed25519");
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        List<PublicKey> out = new ArrayList<>(PUBLIC_KEYS.length);
        for (int i = 0; i < PUBLIC_KEYS.length; i++) {
            String joined = String.join("", PUBLIC_KEYS[i]);
            byte[] digest = sha256.digest(joined.getBytes(StandardCharsets.US_ASCII));
            if (!PUBLIC_FINGERPRINTS[i].equals(hex(digest))) continue; // impronta diversa: scartata
            out.add(factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(joined))));
        }
        return out;
    }

    public static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(Character.forDigit((b >> 4) & 0xf, 16));
            out.append(Character.forDigit(b & 0xf, 16));
        }
        return out.toString();
    }

    // ---------- parte lato generatore ----------

    /** Impacchetta e firma una licenza, restituendo la chiave. */
    public static String sign(License license, PrivateKey privateKey) throws Exception {
        byte[] payload = license.encode();
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(privateKey);
        signer.update(payload);
        byte[] signature = signer.sign();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return PREFIX + "." + b64.encodeToString(payload) + "." + b64.encodeToString(signature);
    }

    /** Forma mascherata per log e messaggistica: non mostra mai la chiave completa. */
    public static String mask(String key) {
        if (key == null) return "-";
        String trimmed = key.replaceAll("\\s+", "");
        if (trimmed.length() <= 16) return "****";
        return trimmed.substring(0, 8) + "…" + trimmed.substring(trimmed.length() - 6);
    }
}
