package net.lorletix.customizer.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/**
 * Il modo in cui un item si aggancia al suo modello nelle risorse.
 *
 * <p>Modellarlo come sealed invece che con un enum e un campo nullable
 * accanto significa che ogni {@code switch} copre tutti i casi per
 * costruzione, e che "non c'e' nessun agganciamento" e' un valore come gli
 * altri, non un campo che qualcuno puo' restare a null.
 *
 * <p>Le chiamate su ItemMeta stanno dentro un try: dove l'API non esiste
 * l'oggetto resta senza modello e non si rompe nulla.
 */
public sealed interface ModelBinding {

    /** La modalita' scelta nel file. */
    enum Mode {
        /** Deduce dal resto: un model è item-model, delle stringhe CMD, solo un model-data numerico è legacy. */
        AUTO,
        ITEM_MODEL,
        CUSTOM_MODEL_DATA,
        LEGACY_NUMBER,
        NONE
    }

    /** Niente modello: l'item resta quello vanilla. */
    record None() implements ModelBinding {
        @Override
        public void apply(ItemMeta meta) {
        }

        @Override
        public String describe() {
            return "nessuno (item vanilla)";
        }
    }

    /** Agganciamento per chiave, con item_model. */
    record ItemModel(NamespacedKey key) implements ModelBinding {
        @Override
        public void apply(ItemMeta meta) {
            try {
                meta.setItemModel(key);
            } catch (Throwable ignored) {
                // Server senza questa API: senza modello, ma senza errori.
            }
        }

        @Override
        public String describe() {
            return "item_model " + key.asString();
        }
    }

    /** Agganciamento per stringhe, quello del Custom Model Data nuovo. */
    record Data(List<String> strings) implements ModelBinding {
        public Data {
            strings = List.copyOf(strings);
        }

        @Override
        public void apply(ItemMeta meta) {
            try {
                CustomModelDataComponent component = meta.getCustomModelDataComponent();
                component.setStrings(new ArrayList<>(strings));
                meta.setCustomModelDataComponent(component);
            } catch (Throwable ignored) {
                // Niente da scrivere, l'item resta vanilla.
            }
        }

        @Override
        public String describe() {
            return "custom_model_data " + strings;
        }
    }

    /** Agganciamento antico e numerico, deprecato. */
    record Legacy(int value) implements ModelBinding {
        @Override
        public void apply(ItemMeta meta) {
            try {
                meta.setCustomModelData(value);
            } catch (Throwable ignored) {
                // Idem.
            }
        }

        @Override
        public String describe() {
            return "custom_model_data numerico " + value + " (deprecato)";
        }
    }

    void apply(ItemMeta meta);

    /** Vero se non c'e' nessun modello da applicare. */
    default boolean empty() {
        return this instanceof None;
    }

    String describe();

    // ------------------------------------------------------------------ parsing

    ModelBinding NONE = new None();

    /**
     * Legge model, model-data e model-strings come li ha scritti chi ha
     * fatto il pacchetto, cosi' gli item arrivano col loro modello.
     *
     * @param namespace lo spazio dei nomi da supporre se la chiave arriva senza
     *                  prefisso
     */
    static ModelBinding parse(String model, Integer modelData, List<String> strings,
                              Mode mode, String namespace, Consumer<String> problems) {
        if (mode == Mode.NONE) {
            return NONE;
        }

        String key = model == null ? "" : model.trim();
        boolean hasKey = !key.isEmpty();
        boolean hasNumber = modelData != null && modelData > 0;
        boolean hasStrings = strings != null && !strings.isEmpty();

        // I due diversi modi di scrivere non vanno mescolati nello stesso file:
        // vince il nuovo e si dice cosa si e' buttato via.
        if (mode == Mode.AUTO && hasKey && (hasNumber || hasStrings)) {
            problems.accept("sono dichiarati sia 'model' sia 'model-data'/'model-strings': vale 'model', che e' il meccanismo nuovo");
        }

        Mode effective = mode;
        if (mode == Mode.AUTO) {
            if (hasKey) {
                effective = Mode.ITEM_MODEL;
            } else if (hasStrings) {
                effective = Mode.CUSTOM_MODEL_DATA;
            } else if (hasNumber) {
                effective = Mode.LEGACY_NUMBER;
            } else {
                return NONE;
            }
        }

        switch (effective) {
            case ITEM_MODEL -> {
                if (!hasKey) {
                    if (hasNumber || hasStrings) {
                        problems.accept("models.binding e' 'item-model' ma questa definizione porta solo un model-data: metti 'model: <namespace>:<nome>'");
                    }
                    return NONE;
                }
                // Senza prefisso si suppone lo spazio dei nomi della risorsa.
                NamespacedKey parsed = NamespacedKey.fromString(
                        key.indexOf(':') >= 0 ? key.toLowerCase(Locale.ROOT) : namespace + ':' + key.toLowerCase(Locale.ROOT));
                if (parsed == null) {
                    problems.accept("'model: " + key + "' non e' una chiave valida (minuscole, cifre, punto, trattino, trattino basso)");
                    return NONE;
                }
                return new ItemModel(parsed);
            }
            case CUSTOM_MODEL_DATA -> {
                List<String> values = new ArrayList<>();
                if (hasStrings) {
                    values.addAll(strings);
                } else if (hasKey) {
                    values.add(key.toLowerCase(Locale.ROOT));
                } else if (hasNumber) {
                    values.add(String.valueOf(modelData));
                }
                if (values.isEmpty()) {
                    return NONE;
                }
                return new Data(values);
            }
            case LEGACY_NUMBER -> {
                if (!hasNumber) {
                    if (hasKey) {
                        problems.accept("models.binding e' 'legacy-number' ma questa definizione porta un 'model:' e non un 'model-data:' numerico");
                    }
                    return NONE;
                }
                return new Legacy(modelData);
            }
            default -> {
                return NONE;
            }
        }
    }

    /** Legge il nome scritto; l'errore va a chi chiama, non si stampa qui. */
    static Mode modeOf(String raw, Consumer<String> problems) {
        if (raw == null || raw.isBlank()) {
            return Mode.AUTO;
        }
        String cleaned = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        try {
            return Mode.valueOf(cleaned);
        } catch (IllegalArgumentException unknown) {
            problems.accept("models.binding: '" + raw + "' non e' uno fra auto, item-model, custom-model-data, legacy-number, none. Uso auto.");
            return Mode.AUTO;
        }
    }
}
