package net.lorletix.customizer.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Una riga d'azione letta: {@code verbo posizionali... chiave=valore...}.
 *
 * <p>Le virgolette doppie tengono insieme un posizionale con gli spazi
 * ({@code title "<gold>Ben fatto" "<gray>sottotitolo" stay=3000}). {@link #rest()} e' il
 * testo dopo il verbo cosi' com'e' scritto, per i messaggi e i comandi.
 *
 * @param verb       il verbo, a minuscolo
 * @param raw        la riga intera
 * @param rest       il testo grezzo dopo il verbo
 * @param positional gli argomenti senza nome, in ordine
 * @param options    le coppie {@code chiave=valore}, chiavi a minuscolo
 */
public record ActionSpec(String verb, String raw, String rest, List<String> positional,
                         Map<String, String> options) {

    /** Le righe lette in ordine; quelle vuote si saltano. */
    public static List<ActionSpec> parseAll(List<String> lines) {
        List<ActionSpec> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            if (!line.isBlank()) out.add(parse(line));
        }
        return out;
    }

    private static ActionSpec parse(String line) {
        String raw = line.trim();
        String[] head = raw.split("\\s+", 2);
        String rest = head.length > 1 ? head[1].trim() : "";
        List<String> positional = new ArrayList<>();
        Map<String, String> options = new LinkedHashMap<>();

        StringBuilder token = new StringBuilder();
        boolean inQuotes = false;
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i <= rest.length(); i++) {
            char c = i < rest.length() ? rest.charAt(i) : ' ';
            if (c == '"') {
                inQuotes = !inQuotes;
                quoted = true;
                any = true;
            } else if (!inQuotes && Character.isWhitespace(c)) {
                if (any) add(token.toString(), quoted, positional, options);
                token.setLength(0);
                quoted = false;
                any = false;
            } else {
                token.append(c);
                any = true;
            }
        }
        return new ActionSpec(head[0].toLowerCase(Locale.ROOT), raw, rest, positional, options);
    }

    /** Un pezzo fra virgolette e' sempre un posizionale; {@code chiave=valore} solo se la chiave e' un nome. */
    private static void add(String token, boolean quoted, List<String> positional, Map<String, String> options) {
        int equals = token.indexOf('=');
        if (!quoted && equals > 0 && token.substring(0, equals).matches("[A-Za-z][A-Za-z0-9_-]*")) {
            options.put(token.substring(0, equals).toLowerCase(Locale.ROOT), token.substring(equals + 1));
        } else {
            positional.add(token);
        }
    }

    /** Il posizionale numero {@code index}, o {@code null} se manca. */
    public String arg(int index) {
        return index < positional.size() ? positional.get(index) : null;
    }

    public int intArg(int index, int fallback) {
        return (int) number(arg(index), fallback);
    }

    public double doubleArg(int index, double fallback) {
        return number(arg(index), fallback);
    }

    public boolean boolArg(int index, boolean fallback) {
        String raw = arg(index);
        if ("true".equalsIgnoreCase(raw)) return true;
        if ("false".equalsIgnoreCase(raw)) return false;
        return fallback;
    }

    /** Il valore di {@code chiave=valore}, o il fallback. */
    public String named(String key, String fallback) {
        return options.getOrDefault(key, fallback);
    }

    public int namedInt(String key, int fallback) {
        return (int) number(options.get(key), fallback);
    }

    public double namedDouble(String key, double fallback) {
        return number(options.get(key), fallback);
    }

    /** Un numero scritto a mano, anche con la virgola decimale; il fallback se non lo e'. */
    private static double number(String raw, double fallback) {
        if (raw == null) return fallback;
        try {
            return Double.parseDouble(raw.trim().replace(',', '.'));
        } catch (NumberFormatException notANumber) {
            return fallback;
        }
    }
}
