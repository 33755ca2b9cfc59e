package net.lorletix.customizer.models.pack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * I JSON del pacchetto come mappe semplici: oggetti come {@code Map}, array come {@code List},
 * numeri come {@code Long} o {@code Double}. Lettura e scrittura le fa Gson, che il server
 * fornisce gia'.
 */
public final class Json {

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create();

    private static final Type OBJECT = new TypeToken<Map<String, Object>>() { }.getType();

    private Json() {
    }

    /** Un oggetto vuoto, modificabile, che tiene l'ordine delle chiavi. */
    public static Map<String, Object> object() {
        return new LinkedHashMap<>();
    }

    /**
     * Legge un oggetto JSON.
     *
     * @throws JsonParseException se il testo non e' JSON valido o non e' un oggetto
     */
    public static Map<String, Object> parseObject(String text) {
        Map<String, Object> parsed = GSON.fromJson(text, OBJECT);
        if (parsed == null) throw new JsonParseException("non c'e' un oggetto JSON");
        return parsed;
    }

    /**
     * Fonde il nostro oggetto dentro a uno che c'era gia', anche negli oggetti annidati.
     * Le chiavi che mancano vengono aggiunte; se una chiave ha gia' un valore diverso, vince
     * il nostro e lo scontro finisce in {@code conflicts}.
     *
     * @param path      il file, per i messaggi
     * @return un oggetto nuovo e modificabile; gli argomenti non vengono toccati
     */
    public static Map<String, Object> merge(Map<String, Object> existing, Map<String, Object> ours,
                                            String path, List<String> conflicts) {
        return merge(existing, ours, path, "", conflicts);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> existing, Map<String, Object> ours,
                                             String path, String prefix, List<String> conflicts) {
        Map<String, Object> out = new LinkedHashMap<>(existing);
        for (Map.Entry<String, Object> entry : ours.entrySet()) {
            String key = prefix + entry.getKey();
            Object theirs = out.get(entry.getKey());
            Object mine = entry.getValue();
            if (!out.containsKey(entry.getKey())) {
                out.put(entry.getKey(), mine);
            } else if (theirs instanceof Map<?, ?> a && mine instanceof Map<?, ?> b) {
                out.put(entry.getKey(), merge((Map<String, Object>) a, (Map<String, Object>) b, path, key + ".", conflicts));
            } else if (!same(theirs, mine)) {
                out.put(entry.getKey(), mine);
                conflicts.add(path + " [" + key + "]: nel tuo pacchetto valeva '" + theirs
                        + "', ho messo il nostro '" + mine + "'.");
            }
        }
        return out;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y) return x.doubleValue() == y.doubleValue();
        return Objects.equals(a, b);
    }

    /** Scrive l'oggetto come JSON leggibile, con le chiavi nel loro ordine. */
    public static String write(Map<String, Object> json) {
        return GSON.toJson(json);
    }
}
