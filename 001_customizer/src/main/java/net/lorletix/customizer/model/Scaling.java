package net.lorletix.customizer.model;

import java.util.Locale;

/**
 * Un'espressione di scala che puo' dipendere dal livello:
 * {@code "0.05 + 0.10*L"} significa 0.05 fisso piu' 0.10 in piu' per ogni
 * livello.
 *
 * <p>Si fonde tutto in una retta: valutarla a ogni uso non costa nulla.
 */
public final class Scaling {

    private final double base;
    private final double perLevel;

    /** La forma scritta a mano, restituita da {@link #toString()}. */
    private final String raw;

    private Scaling(double base, double perLevel, String raw) {
        this.base = base;
        this.perLevel = perLevel;
        this.raw = raw;
    }

    public static Scaling fixed(double value) {
        return new Scaling(value, 0.0D, String.valueOf(value));
    }

    /**
     * Legge l'espressione. Le variabili accettate sono {@code L},
     * {@code level}, {@code livello} e {@code <level>}; qualunque altra cosa
     * ricade sul valore di partenza.
     *
     * @param expression l'espressione scritta
     * @param defaultValue cosa vale se non si legge niente di sensato
     */
    public static Scaling parse(String expression, double defaultValue) {
        if (expression == null || expression.isBlank()) {
            return fixed(defaultValue);
        }
        String cleaned = expression.trim().toLowerCase(Locale.ROOT)
                .replace(" ", "").replace(",", ".")
                .replace("<level>", "L").replace("livello", "L").replace("level", "L").replace("l", "L");

        double base = 0.0D;
        double perLevel = 0.0D;
        // Si spezza sui + tenendo i segni: niente eval.
        cleaned = cleaned.replace("-", "+-");
        if (cleaned.startsWith("+")) {
            cleaned = cleaned.substring(1);
        }
        for (String term : cleaned.split("\\+")) {
            if (term.isEmpty()) {
                continue;
            }
            try {
                int mark = term.indexOf('L');
                if (mark < 0) {
                    base += Double.parseDouble(term);
                } else {
                    String factor = term.replace("*L", "").replace("L", "");
                    if (factor.isEmpty()) {
                        perLevel += 1.0D;
                    } else if (factor.equals("-")) {
                        perLevel -= 1.0D;
                    } else {
                        perLevel += Double.parseDouble(factor);
                    }
                }
            } catch (NumberFormatException notANumber) {
                // Un pezzo che non si capisce fa cadere su "costante": e' meglio
                // di inventarci un comportamento qualunque.
                return fixed(defaultValue);
            }
        }
        return new Scaling(base, perLevel, expression.trim());
    }

    /** Il valore applicato a quel livello. */
    public double at(int level) {
        return base + perLevel * level;
    }

    /** Come {@link #at(int)} ma arrotondato a intero, mai negativo. */
    public int intAt(int level) {
        return (int) Math.max(0L, Math.round(at(level)));
    }

    /** Vero se il valore cambia davvero col livello. */
    public boolean dependsOnLevel() {
        return perLevel != 0.0D;
    }

    public double base() {
        return base;
    }

    public double perLevel() {
        return perLevel;
    }

    @Override
    public String toString() {
        return raw;
    }
}
