package net.lorletix.customizer.model;

import java.util.List;
import java.util.Locale;

/**
 * Un comportamento nel senso del plugin: quando si innesca, con che
 * probabilita', e quali azioni esegue.
 *
 * @param trigger  quando si innesca
 * @param cooldownMillis cooldown in millisecondi, mai negativo
 * @param chance   probabilita' in [0,1]
 * @param durabilityCost costo in durabilita', mai negativo
 * @param permission vuota se non serve
 * @param cancelEvent annulla l'evento originario
 * @param holdIntervalTicks ogni quanti tick, almeno uno, nel trigger HOLD
 * @param actions  le azioni, copiate in una lista immutabile
 */
public record Behaviour(Trigger trigger, long cooldownMillis, double chance, boolean consume,
                        int durabilityCost, String permission, boolean cancelEvent, long holdIntervalTicks,
                        List<ActionSpec> actions) {

    public Behaviour {
        actions = List.copyOf(actions);
        chance = Math.max(0.0, Math.min(1.0, chance));
        cooldownMillis = Math.max(0L, cooldownMillis);
        durabilityCost = Math.max(0, durabilityCost);
        holdIntervalTicks = Math.max(1L, holdIntervalTicks);
    }

    public boolean hasPermission() {
        return permission != null && !permission.isBlank();
    }

    public boolean always() {
        return chance >= 1.0;
    }

    public boolean empty() {
        return actions.isEmpty();
    }

    /**
     * Gli eventi che possono innescare un comportamento.
     */
    public enum Trigger {
        RIGHT_CLICK("right-click"),
        LEFT_CLICK("left-click"),
        CLICK_ENTITY("click-entity"),
        BREAK_BLOCK("break-block"),
        HIT_ENTITY("hit-entity"),
        KILL_ENTITY("kill-entity"),
        TAKE_DAMAGE("take-damage"),
        HOLD("hold"),
        CONSUME("consume"),
        DROP("drop");

        private final String key;

        Trigger(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }

        public static Trigger of(String raw) {
            if (raw == null) {
                return null;
            }
            String cleaned = raw.trim().toLowerCase(Locale.ROOT).replace('_', '-');
            for (Trigger trigger : values()) {
                if (trigger.key.equals(cleaned)) {
                    return trigger;
                }
                if (trigger.name().toLowerCase(Locale.ROOT).replace('_', '-').equals(cleaned)) {
                    return trigger;
                }
            }
            return null;
        }

        /**
         * Solo questi trigger permettono di annullare l'evento originario.
         */
        public boolean cancellable() {
            return switch (this) {
                case RIGHT_CLICK, LEFT_CLICK, CLICK_ENTITY, DROP -> true;
                default -> false;
            };
        }

        /** Elenco per i messaggi di errore, in ordine stabile. */
        public static String accepted() {
            StringBuilder out = new StringBuilder();
            for (Trigger trigger : values()) {
                if (!out.isEmpty()) {
                    out.append(", ");
                }
                out.append(trigger.key);
            }
            return out.toString();
        }
    }
}
