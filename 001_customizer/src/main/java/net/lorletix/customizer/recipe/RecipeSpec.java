/*
 * Holds one user recipe as an immutable record and includes the Type enum that maps written type
 * names to recipe kinds. The compact constructor copies the collections and clamps the numeric
 * fields. Fields that a type does not use are still stored with their defaults, and the type
 * decides which ones matter.
 */
package net.lorletix.customizer.recipe;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Una ricetta, come la vuole l'utente.
 *
 * La si scrive in un modo solo e il tipo decide quali campi contano.
 */
public record RecipeSpec(
        String id,
        String source,
        Type type,
        String result,
        int resultAmount,
        List<String> shape,
        Map<String, String> ingredients,
        /** shapeless, fucina, incudine, cottura... a seconda del tipo. */
        List<String> inputs,
        int cookTime,
        float experience,
        /** incudine: livelli richiesti. */
        int levelCost,
        boolean enabled,
        String permission,
        String group
) {

    /**
     * The copies isolate the record from later changes to the caller's collections and reject null
     * elements. Map.copyOf does not keep the insertion order built by the parser. As examples of
     * the clamping, an amount of 150 becomes 99 and 0 becomes 1, a cookTime of -5 becomes 1, and a
     * levelCost of 100 becomes 64.
     */
    public RecipeSpec {
        shape = List.copyOf(shape);
        ingredients = Map.copyOf(ingredients);
        inputs = List.copyOf(inputs);
        resultAmount = Math.max(1, Math.min(99, resultAmount));
        cookTime = Math.max(1, cookTime);
        levelCost = Math.max(0, Math.min(64, levelCost));
    }

    public enum Type {
        SHAPED("shaped"),
        SHAPELESS("shapeless"),
        FURNACE("furnace", "smelting"),
        BLASTING("blasting"),
        SMOKING("smoking"),
        CAMPFIRE("campfire"),
        SMITHING("smithing"),
        STONECUTTING("stonecutting"),
        /** incudine: non si registra presso il server, la gestisce il listener. */
        ANVIL("anvil");

        private final String[] names;

        Type(String... names) {
            this.names = names;
        }

        /**
         * The input is trimmed and lower-cased, and underscores become dashes, before it is
         * compared first with each alias and then with the constant name. " Smelting " yields
         * FURNACE, while null or unknown text yields null.
         */
        public static Type of(String raw) {
            if (raw == null) return null;
            String v = raw.trim().toLowerCase(Locale.ROOT).replace('_', '-');
            for (Type t : values()) {
                for (String n : t.names) if (n.equals(v)) return t;
                if (t.name().toLowerCase(Locale.ROOT).equals(v)) return t;
            }
            return null;
        }

        /**
         * The first alias is the canonical key, so FURNACE reports "furnace" and never "smelting".
         */
        public String key() {
            return names[0];
        }

        /**
         * Lists only the canonical keys, in declaration order, so aliases such as "smelting" are
         * accepted by of but never shown.
         */
        public static String accepted() {
            StringBuilder sb = new StringBuilder();
            for (Type t : values()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(t.key());
            }
            return sb.toString();
        }

        public boolean isCooking() {
            return this == FURNACE || this == BLASTING || this == SMOKING || this == CAMPFIRE;
        }
    }

    /**
     * A blank permission, which is the parser's default, counts as having none.
     */
    public boolean hasPermission() {
        return permission != null && !permission.isBlank();
    }

    /**
     * Returns null rather than throwing when there are no inputs.
     */
    public String firstInput() {
        return inputs.isEmpty() ? null : inputs.get(0);
    }
}
