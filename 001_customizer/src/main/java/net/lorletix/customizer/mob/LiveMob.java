package net.lorletix.customizer.mob;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.entity.Mob;

/**
 * One live mob's runtime state — the memory the engine needs that does
 * not belong in the entity itself: the boss bar and its viewers, the
 * current phase and the per-mob ability cooldowns.
 */
public final class LiveMob {

    private final UUID id;
    private final String definitionId;
    private final Mob entity;
    private final Map<String, Long> abilityCooldowns = new HashMap<>();
    private BossBar bar;
    private final Set<UUID> barViewers = new HashSet<>();
    private int phase;
    private final long spawnedAt = System.currentTimeMillis();

    public LiveMob(Mob entity, String definitionId) {
        this.entity = entity;
        this.id = entity.getUniqueId();
        this.definitionId = definitionId;
    }

    public UUID id() {
        return id;
    }

    public Mob entity() {
        return entity;
    }

    public String definitionId() {
        return definitionId;
    }

    /** The current phase — 0 = base, 1..n = the declared phases. */
    public int phase() {
        return phase;
    }

    public void phase(int value) {
        this.phase = value;
    }

    public long spawnedAt() {
        return spawnedAt;
    }

    public BossBar bar() {
        return bar;
    }

    public void bar(BossBar value) {
        this.bar = value;
    }

    /** The players currently subscribed to the bar — diffed each tick. */
    public Set<UUID> barViewers() {
        return barViewers;
    }

    /**
     * Claims an ability's cooldown clock: true when the ability may fire
     * now (and marks it fired), false while it cools.
     */
    public boolean claimAbility(String abilityId, long every, long now) {
        Long last = abilityCooldowns.get(abilityId);
        if (last != null && now - last < every) {
            return false;
        }
        abilityCooldowns.put(abilityId, now);
        return true;
    }

    /** Resets every ability's cooldown — the phase-transition "fresh start". */
    public void resetAbilities() {
        abilityCooldowns.clear();
    }

    /** Valid and alive — the guard for "don't touch a gone entity". */
    public boolean valid() {
        try {
            return entity.isValid() && !entity.isDead();
        } catch (Throwable wrongThread) {
            return false;
        }
    }
}
