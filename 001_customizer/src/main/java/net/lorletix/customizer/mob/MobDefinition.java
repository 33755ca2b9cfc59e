package net.lorletix.customizer.mob;

import java.util.List;
import java.util.Map;

import net.lorletix.customizer.model.ActionSpec;

/**
 * An immutable custom-mob definition: every collection is copied on
 * construction, so a definition cannot change after it is built.
 */
public record MobDefinition(
        String id,
        String source,
        // --- the body ---
        String type,
        String name,
        boolean nameVisible,
        double health,
        double damage,
        double speed,
        double followRange,
        double knockbackResistance,
        double armor,
        double scale,
        boolean baby,
        boolean glowing,
        boolean silent,
        boolean noAi,
        boolean invulnerable,
        boolean persistent,
        boolean gravity,
        boolean burnsInDaylight,
        Map<String, String> equipment,
        Map<String, Double> equipmentDropChance,
        List<String> potions,
        // --- the drop table ---
        DropTable drops,
        int experience,
        // --- boss controls ---
        boolean boss,
        String bossBarTitle,
        String bossBarColor,
        String bossBarStyle,
        double bossBarRange,
        List<Phase> phases,
        List<Ability> abilities,
        List<ActionSpec> onSpawn,
        List<ActionSpec> onDeath,
        List<ActionSpec> onHit,
        List<ActionSpec> onDamaged
) {

    /**
     * One health phase: entering the phase runs {@code onEnter} once;
     * a non-empty {@code abilities} list REPLACES the root list while the
     * mob is in this phase.
     *
     * @param threshold the health fraction at or below which the phase
     *                  activates, clamped to 0..1
     * @param name      the phase name, passed to the on-enter actions
     * @param barColor  the boss bar color from that phase on; blank keeps
     *                  the current one
     * @param onEnter   the actions run ONCE when the phase is entered
     * @param abilities the phase's ability list — empty inherits the root
     *                  list
     */
    public record Phase(String name, double threshold, String barColor,
            List<ActionSpec> onEnter, List<Ability> abilities) {

        public Phase {
            onEnter = List.copyOf(onEnter);
            abilities = List.copyOf(abilities);
            threshold = Math.max(0.0, Math.min(1.0, threshold));
        }
    }

    /**
     * One timed ability: the actions fire at most every {@code every} ms
     * while the mob is alive, gated by chance and, when required, a
     * living target.
     *
     * @param id          the stable id (per-ability cooldown map)
     * @param every       the cooldown in ms, with a 200ms floor
     * @param chance      the per-activation probability, 0..1
     * @param range       the max distance to the target; 0 disables
     * @param needsTarget whether a living target is required to attempt
     */
    public record Ability(String id, long every, double chance, double range, boolean needsTarget,
            List<ActionSpec> actions) {

        public Ability {
            actions = List.copyOf(actions);
            every = Math.max(200L, every);
            chance = Math.max(0.0, Math.min(1.0, chance));
            range = Math.max(0.0, range);
        }
    }

    /** True when a non-blank name is configured. */
    public boolean hasName() {
        return name != null && !name.isBlank();
    }

    /** True when the root list or any phase declares abilities. */
    public boolean needsTicking() {
        if (!abilities.isEmpty()) {
            return true;
        }
        for (Phase phase : phases) {
            if (!phase.abilities().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ability list a phase runs: phase 0 uses the root list; a
     * declared phase uses its OWN list, falling back to the ROOT list
     * when it declares none.
     */
    public List<Ability> abilitiesIn(int phaseIndex) {
        if (phaseIndex <= 0 || phaseIndex > phases.size()) {
            return abilities;
        }
        List<Ability> ofPhase = phases.get(phaseIndex - 1).abilities();
        return ofPhase.isEmpty() ? abilities : ofPhase;
    }

    /**
     * The phase index (1-based, 0 = base) a health fraction falls into:
     * the last declared phase whose threshold is at or above the fraction.
     */
    public int phaseFor(double healthFraction) {
        int found = 0;
        for (int i = 0; i < phases.size(); i++) {
            // a fraction at or below the threshold activates it, the LAST
            // active one wins
            if (healthFraction <= phases.get(i).threshold()) {
                found = i + 1;
            }
        }
        return found;
    }
}
