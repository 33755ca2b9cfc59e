/*
 * Carries out configured actions by name against one action context, touching its player, actor,
 * target, location or held item. run walks the list in order and hands each action to execute,
 * which picks a handler by verb; each handler returns true only when it actually took effect, and
 * run counts those. The one piece of mutable state, maxRadius, caps every area lookup and is
 * changed only through maxRadius(double). Most numeric arguments go through value, so they can
 * scale with the context's level. Commands are handed to the core's scheduler instead of running
 * inline.
 */
package net.lorletix.customizer.action;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.model.ActionSpec;
import net.lorletix.customizer.model.Scaling;
import net.lorletix.customizer.model.Sounds;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Runs a list of {@link ActionSpec actions} against a {@link ActionContext}.
 */
public final class ActionRunner {

    /**
     * Supplies the shared services the handlers call: messages, diagnostics, scheduler, items,
     * mobs, economy and item delivery.
     */
    private final CustomizerCore core;

    /** The largest radius any area action is allowed. */
    private double maxRadius = 32.0;

    public ActionRunner(CustomizerCore core) {
        this.core = core;
    }

    /**
     * Clamps the cap to 1..128, so 200 becomes 128 and 0.5 becomes 1.0.
     */
    public void maxRadius(double radius) {
        this.maxRadius = Math.max(1.0, Math.min(128.0, radius));
    }

    /**
     * Runs every action in order, and returns how many of them completed.
     * Never throws: an action that could not run logs it and the rest carry on.
     */
    public int run(List<ActionSpec> actions, ActionContext context) {
        // A null or empty list, or a missing context, returns 0 before any action is looked at.
        if (actions == null || actions.isEmpty() || context == null) {
            return 0;
        }
        int done = 0;
        for (ActionSpec action : actions) {
            try {
                // Only a true result counts, so an action whose player, target or location was
                // missing adds nothing without being treated as a failure.
                if (execute(action, context)) done++;
            } catch (Throwable failure) {
                // a single broken action must not stop the rest
                core.diagnostics().unknown("action", action.verb(),
                        "e' fallita: " + failure.getClass().getSimpleName());
            }
        }
        return done;
    }

    private boolean execute(ActionSpec action, ActionContext ctx) {
        // The String switch is case-sensitive and matches the verb as stored; aliases on one case
        // share a handler, and an unrecognised verb is logged with its raw text and counts as not
        // done.
        return switch (action.verb()) {
            case "message", "msg" -> message(action, ctx);
            case "message-target" -> messageTarget(action, ctx);
            case "broadcast" -> broadcast(action, ctx);
            case "actionbar" -> actionBar(action, ctx);
            case "title" -> title(action, ctx);
            case "sound" -> sound(action, ctx);
            case "particle" -> particle(action, ctx);

            case "potion", "effect" -> potion(action, ctx);
            case "remove-potion" -> removePotion(action, ctx);
            case "damage" -> damage(action, ctx);
            case "heal" -> heal(action, ctx);
            case "feed" -> feed(action, ctx);
            case "fire", "ignite" -> fire(action, ctx);
            case "extinguish" -> extinguish(action, ctx);
            case "lightning" -> lightning(action, ctx);
            case "explode" -> explode(action, ctx);
            case "velocity", "launch" -> velocity(action, ctx);
            case "xp", "experience" -> experience(action, ctx);

            // Pull and push share one handler and differ only in the direction of the velocity.
            case "pull" -> area(action, ctx, true);
            case "push" -> area(action, ctx, false);
            case "damage-nearby" -> damageNearby(action, ctx);

            // Both command forms share one handler; the flag chooses the console sender over the
            // player.
            case "command" -> command(action, ctx, false);
            case "console" -> command(action, ctx, true);
            case "give" -> give(action, ctx);
            case "drop" -> drop(action, ctx);
            case "spawn" -> spawn(action, ctx);
            case "money", "pay" -> money(action, ctx, true);
            case "take-money" -> money(action, ctx, false);

            case "consume" -> consume(ctx);
            case "durability" -> durability(action, ctx);
            case "remove" -> remove(ctx);

            default -> {
                core.diagnostics().unknown("action", action.verb(),
                        "non e' un verbo che conosco: " + action.raw());
                yield false;
            }
        };
    }

    // ----------------------------------------------------------- communication

    private boolean message(ActionSpec action, ActionContext ctx) {
        Player player = ctx.player();
        if (player == null) return false;
        player.sendMessage(core.messages().parse(ctx.fill(action.rest())));
        return true;
    }

    private boolean messageTarget(ActionSpec action, ActionContext ctx) {
        // Only a target that is a Player gets the message; a mob target or no target returns
        // false.
        if (ctx.target() instanceof Player player) {
            player.sendMessage(core.messages().parse(ctx.fill(action.rest())));
            return true;
        }
        return false;
    }

    private boolean broadcast(ActionSpec action, ActionContext ctx) {
        // The text is parsed once and the same component goes to every online player; this returns
        // true even when nobody is online and needs no player in the context.
        Component message = core.messages().parse(ctx.fill(action.rest()));
        for (Player online : Bukkit.getOnlinePlayers()) online.sendMessage(message);
        return true;
    }

    private boolean actionBar(ActionSpec action, ActionContext ctx) {
        Player player = ctx.player();
        if (player == null) return false;
        player.sendActionBar(core.messages().parse(ctx.fill(action.rest())));
        return true;
    }

    private boolean title(ActionSpec action, ActionContext ctx) {
        Player player = ctx.player();
        if (player == null) return false;
        // The first positional part is the title and the second the subtitle, and either one left
        // out shows as empty; fade-in, stay and fade-out are read as milliseconds, defaulting to
        // 250, 2000 and 500.
        List<String> parts = action.positional();
        Component main = parts.isEmpty() ? Component.empty()
                : core.messages().parse(ctx.fill(parts.get(0)));
        Component sub = parts.size() > 1 ? core.messages().parse(ctx.fill(parts.get(1))) : Component.empty();
        player.showTitle(Title.title(main, sub, Title.Times.times(
                Duration.ofMillis(action.namedInt("fade-in", 250)),
                Duration.ofMillis(action.namedInt("stay", 2000)),
                Duration.ofMillis(action.namedInt("fade-out", 500)))));
        return true;
    }

    private boolean sound(ActionSpec action, ActionContext ctx) {
        String key = action.arg(0);
        // A sound needs both a key and a location; argument 1 is the volume and argument 2 the
        // pitch, each defaulting to 1.0.
        if (key == null || ctx.location() == null) return false;
        Sound sound = soundOf(key);
        if (sound == null) {
            core.diagnostics().unknown("suono", key, action.raw());
            return false;
        }
        float volume = (float) action.doubleArg(1, 1.0);
        float pitch = (float) action.doubleArg(2, 1.0);
        World world = ctx.location().getWorld();
        if (world == null) return false;
        world.playSound(ctx.location(), sound, volume, pitch);
        return true;
    }

    private static Sound soundOf(String key) {
        // The lookup table lives in Sounds.
        return Sounds.of(key);
    }

    private boolean particle(ActionSpec action, ActionContext ctx) {
        String name = action.arg(0);
        if (name == null || ctx.location() == null) return false;
        Particle particle;
        try {
            // The name is normalised to the enum constant form, so "dust-plume" becomes
            // DUST_PLUME; an unknown name throws IllegalArgumentException, which is logged here.
            particle = Particle.valueOf(name.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException unknown) {
            core.diagnostics().unknown("particella", name, action.raw());
            return false;
        }
        // Defaults are 20 particles and a spread of 0.5, which is used on all three axes; speed
        // comes from the named argument and defaults to 0.
        int count = action.intArg(1, 20);
        double spread = action.doubleArg(2, 0.5);
        World world = ctx.location().getWorld();
        if (world == null) return false;
        // Count is clamped to 1..2000.
        world.spawnParticle(particle, ctx.location(),
                Math.max(1, Math.min(2000, count)), spread, spread, spread,
                action.namedDouble("speed", 0.0));
        return true;
    }

    // ---------------------------------------------------------------- the body

    /** Duration is in ticks; level is 1-based, as a player reads one. */
    private boolean potion(ActionSpec action, ActionContext ctx) {
        List<String> parts = action.positional();
        if (parts.isEmpty()) return false;
        PotionEffectType type = potionType(parts.get(0));
        if (type == null) {
            core.diagnostics().unknown("pozione", parts.get(0), action.raw());
            return false;
        }
        // Duration defaults to 200 ticks. Level 2 becomes amplifier 1, while levels 0 and 1 both
        // give amplifier 0. A value that does not parse falls back to the default.
        int duration = parts.size() > 1 ? parseInt(parts.get(1), 200) : 200;
        int level = parts.size() > 2 ? parseInt(parts.get(2), 0) : 0;
        // The target is resolved only after the effect type is known, so an unknown effect is
        // logged even when nobody is there to receive it.
        LivingEntity who = whom(action, ctx);
        if (who == null) return false;
        who.addPotionEffect(new PotionEffect(type, duration, Math.max(0, level - 1), true, true));
        return true;
    }

    private boolean removePotion(ActionSpec action, ActionContext ctx) {
        // A missing argument 0 passes null and so comes back as a null type.
        PotionEffectType type = potionType(action.arg(0));
        LivingEntity who = whom(action, ctx);
        if (type == null || who == null) return false;
        who.removePotionEffect(type);
        return true;
    }

    /**
     * Resolves the effect by registry key: {@code SLOWNESS}, {@code slowness}
     * or {@code minecraft:slowness}.
     */
    private static PotionEffectType potionType(String name) {
        if (name == null) return null;
        // "Slowness" becomes "minecraft:slowness", while "minecraft:SLOWNESS" keeps its namespace
        // and is only lowercased; a malformed key makes fromString return null.
        String key = name.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        NamespacedKey resolved = NamespacedKey.fromString(
                key.indexOf(':') >= 0 ? key : "minecraft:" + key);
        if (resolved == null) return null;
        try {
            // An unknown key gives null from the registry, and any exception during the lookup is
            // also turned into null.
            return Registry.POTION_EFFECT_TYPE.get(resolved);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private boolean damage(ActionSpec action, ActionContext ctx) {
        LivingEntity who = whom(action, ctx);
        if (who == null) return false;
        // The amount is read at the context's level; a result of zero or less does nothing and
        // returns false. The actor is passed as the damage source even when it is also the one
        // being hit.
        double amount = value(action.arg(0), 1.0, ctx);
        if (amount <= 0.0) return false;
        who.damage(amount, ctx.actor());
        return true;
    }

    private boolean heal(ActionSpec action, ActionContext ctx) {
        LivingEntity who = whom(action, ctx);
        if (who == null) return false;
        double amount = value(action.arg(0), 1.0, ctx);
        // The ceiling is the max-health attribute, or 20 when there is none. With health 18, max
        // 20 and heal 5 the result is 20; a negative amount can lower health, but never below 0.
        AttributeInstance max = who.getAttribute(Attribute.MAX_HEALTH);
        double ceiling = max == null ? 20.0 : max.getValue();
        who.setHealth(Math.max(0.0, Math.min(ceiling, who.getHealth() + amount)));
        return true;
    }

    private boolean feed(ActionSpec action, ActionContext ctx) {
        Player player = ctx.player();
        if (player == null) return false;
        // The cast truncates, so 2.7 feeds 2, and the food level stays within 0..20.
        int amount = (int) value(action.arg(0), 4.0, ctx);
        player.setFoodLevel(Math.max(0, Math.min(20, player.getFoodLevel() + amount)));
        return true;
    }

    private boolean fire(ActionSpec action, ActionContext ctx) {
        LivingEntity who = whom(action, ctx);
        if (who == null) return false;
        // Defaults to 60 ticks, three seconds at 20 ticks per second; a fractional value is
        // truncated.
        who.setFireTicks((int) value(action.arg(0), 60.0, ctx));
        return true;
    }

    private boolean extinguish(ActionSpec action, ActionContext ctx) {
        LivingEntity who = whom(action, ctx);
        if (who == null) return false;
        who.setFireTicks(0);
        return true;
    }

    private boolean lightning(ActionSpec action, ActionContext ctx) {
        // The target's own location is used when there is a target, otherwise the context
        // location.
        Location where = ctx.target() != null ? ctx.target().getLocation() : ctx.location();
        // Either a true positional argument 0 or the named damage=true gives a real strike.
        if (where == null || where.getWorld() == null) return false;
        // Only the visual effect unless damage is asked for.
        if (action.boolArg(0, false) || action.named("damage", "false").equalsIgnoreCase("true")) {
            where.getWorld().strikeLightning(where);
        } else {
            where.getWorld().strikeLightningEffect(where);
        }
        return true;
    }

    private boolean explode(ActionSpec action, ActionContext ctx) {
        Location where = ctx.location();
        if (where == null || where.getWorld() == null) return false;
        // Power defaults to 2.0. Setting fire and breaking blocks are both off unless named as
        // "true".
        float power = (float) value(action.arg(0), 2.0, ctx);
        boolean fire = action.named("fire", "false").equalsIgnoreCase("true");
        boolean griefing = action.named("blocks", "false").equalsIgnoreCase("true");
        // The actor is passed as the source of the explosion.
        where.getWorld().createExplosion(where, power, fire, griefing, ctx.actor());
        return true;
    }

    private boolean velocity(ActionSpec action, ActionContext ctx) {
        // The target is moved only when it exists and on=target is given; every other case moves
        // the actor, and "victim" is not accepted here as it is in whom.
        Entity who = ctx.target() != null && action.named("on", "").equalsIgnoreCase("target")
                ? ctx.target() : ctx.actor();
        if (who == null) return false;
        double forward = value(action.arg(0), 1.0, ctx);
        double up = value(action.arg(1), 0.4, ctx);
        // Launched along the direction the entity is facing.
        Vector push = who.getLocation().getDirection().normalize().multiply(forward);
        // The Y set here replaces the facing's vertical part: forward 2 and up 0.4 while facing
        // (0,0,1) gives a velocity of (0, 0.4, 2).
        push.setY(up);
        who.setVelocity(push);
        return true;
    }

    private boolean experience(ActionSpec action, ActionContext ctx) {
        Player player = ctx.player();
        if (player == null) return false;
        // The amount is truncated to whole experience points.
        player.giveExp((int) value(action.arg(0), 1.0, ctx));
        return true;
    }

    // ------------------------------------------------------------ the audience

    /**
     * Pulls or pushes every living thing near the context's location, except
     * the actor.
     *
     * <p>The strength goes through {@link Scaling} like any other number here.</p>
     */
    private boolean area(ActionSpec action, ActionContext ctx, boolean pull) {
        Location where = ctx.location();
        if (where == null) return false;
        // The radius is positional argument 1, otherwise the named radius with a default of 5, and
        // is then capped by maxRadius, so 50 becomes 32 under the default cap.
        double strength = value(action.arg(0), 1.0, ctx);
        double radius = Math.min(maxRadius, action.doubleArg(1,
                action.namedDouble("radius", 5.0)));
        for (Entity entity : nearby(where, radius)) {
            if (entity.equals(ctx.actor()) || !(entity instanceof LivingEntity)) continue;
            Vector direction = pull
                    ? where.toVector().subtract(entity.getLocation().toVector())
                    : entity.getLocation().toVector().subtract(where.toVector());
            // An entity standing at the centre is skipped, because a near-zero vector has no
            // direction to normalise.
            if (direction.lengthSquared() < 0.0001) continue;
            direction.normalize().multiply(strength);
            // The vertical part is fixed after scaling, with a small lift of 0.2 on a pull and
            // 0.35 on a push, whatever the strength.
            direction.setY(pull ? 0.2 : 0.35);
            entity.setVelocity(direction);
        }
        return true;
    }

    private boolean damageNearby(ActionSpec action, ActionContext ctx) {
        Location where = ctx.location();
        if (where == null) return false;
        double amount = value(action.arg(0), 2.0, ctx);
        double radius = Math.min(maxRadius, action.doubleArg(1, action.namedDouble("radius", 4.0)));
        // By default the actor is left out; hit-self=true puts it among those damaged.
        boolean spareOwner = !action.named("hit-self", "false").equalsIgnoreCase("true");
        int hit = 0;
        for (Entity entity : nearby(where, radius)) {
            if (spareOwner && entity.equals(ctx.actor())) continue;
            if (!(entity instanceof LivingEntity living)) continue;
            living.damage(amount, ctx.actor());
            hit++;
        }
        // True only when at least one living entity was damaged.
        return hit > 0;
    }

    /**
     * Whatever is within {@code radius} of {@code where}; empty when the world
     * is missing or the lookup fails.
     */
    private List<Entity> nearby(Location where, double radius) {
        World world = where.getWorld();
        if (world == null) return List.of();
        try {
            // Bukkit's lookup searches a box with half-size radius on each axis, not a sphere; the
            // result is copied into a new list before it is returned.
            return new ArrayList<>(world.getNearbyEntities(where, radius, radius, radius));
        } catch (Throwable crossRegion) {
            return List.of();
        }
    }

    // ----------------------------------------------------------------- the rest

    /**
     * Runs a command, as the player or from the console. The player form runs
     * on the player's scheduler, the console form on the global one.
     */
    private boolean command(ActionSpec action, ActionContext ctx, boolean fromConsole) {
        String line = ctx.fill(action.rest());
        // A line that is blank after filling is not run, and one leading slash is stripped, so
        // "/spawn" runs as "spawn".
        if (line.isBlank()) return false;
        if (line.startsWith("/")) line = line.substring(1);
        // The lambda needs an effectively final copy, because line has been reassigned.
        final String toRun = line;
        if (fromConsole) {
            // True means the command was scheduled; its outcome is not known here.
            core.scheduler().global(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), toRun));
            return true;
        }
        Player player = ctx.player();
        if (player == null) return false;
        core.scheduler().entity(player, () -> player.performCommand(toRun));
        return true;
    }

    private boolean give(ActionSpec action, ActionContext ctx) {
        Player player = ctx.player();
        String id = action.arg(0);
        if (player == null || id == null) return false;
        // Argument 1 sets the stack size and defaults to 1; a null stack means the id is not known
        // to the item registry and is logged as missing.
        var stack = core.items().stack(id, action.intArg(1, 1));
        if (stack == null) {
            core.diagnostics().missing("item", id, "azione 'dai' di " + action.raw());
            return false;
        }
        core.give(player, stack);
        return true;
    }

    private boolean drop(ActionSpec action, ActionContext ctx) {
        String id = action.arg(0);
        Location where = ctx.location();
        if (id == null || where == null || where.getWorld() == null) return false;
        // Same lookup as give, but the stack is dropped at the context location, so no player is
        // needed.
        var stack = core.items().stack(id, action.intArg(1, 1));
        if (stack == null) {
            core.diagnostics().missing("item", id, "azione 'lascia' di " + action.raw());
            return false;
        }
        where.getWorld().dropItemNaturally(where, stack);
        return true;
    }

    private boolean spawn(ActionSpec action, ActionContext ctx) {
        String id = action.arg(0);
        Location where = ctx.location();
        if (id == null || where == null) return false;
        // Between 1 and 20 spawns are tried, each counted only when the mob registry returns an
        // entity; one success is enough for true.
        int amount = Math.max(1, Math.min(20, action.intArg(1, 1)));
        int done = 0;
        for (int i = 0; i < amount; i++) {
            if (core.mobs().spawn(id, where, "azione") != null) done++;
        }
        return done > 0;
    }

    private boolean money(ActionSpec action, ActionContext ctx, boolean grant) {
        Player player = ctx.player();
        if (player == null) return false;
        // The default of 0 means a missing or non-positive amount returns false; otherwise the
        // economy's own result is passed back.
        double amount = value(action.arg(0), 0.0, ctx);
        if (amount <= 0.0) return false;
        return grant ? core.economy().give(player, amount) : core.economy().take(player, amount);
    }

    /** Consumes one of the item held: a potion, a bandage, anything used up. */
    private boolean consume(ActionContext ctx) {
        Player player = ctx.player();
        ItemStack item = ctx.item();
        if (player == null || item == null) return false;
        // The held stack is changed in place, so a stack of 1 drops to 0 and disappears.
        item.setAmount(Math.max(0, item.getAmount() - 1));
        return true;
    }

    private boolean durability(ActionSpec action, ActionContext ctx) {
        ItemStack item = ctx.item();
        if (item == null) return false;
        // Only damageable, breakable items whose material has a maximum durability above zero can
        // wear.
        if (!(item.getItemMeta() instanceof Damageable damageable)) return false;
        if (damageable.isUnbreakable()) return false;
        int max = item.getType().getMaxDurability();
        if (max <= 0) return false;
        int cost = (int) value(action.arg(0), 1.0, ctx);
        // A negative cost counts as 0. Damage 240 plus a cost of 10 against a maximum of 250
        // reaches 250, so the item breaks on the check below.
        damageable.setDamage(damageable.getDamage() + Math.max(0, cost));
        // getItemMeta returns a copy in Bukkit, so the changed meta has to be written back.
        item.setItemMeta(damageable);
        // Fully worn: the item breaks.
        if (damageable.getDamage() >= max) item.setAmount(0);
        return true;
    }

    /**
     * Removes the actor. Never removes a player.
     */
    private boolean remove(ActionContext ctx) {
        LivingEntity actor = ctx.actor();
        // A player actor, or no actor at all, returns false.
        if (actor == null || actor instanceof Player) return false;
        actor.remove();
        return true;
    }

    // ----------------------------------------------------------- shared helpers

    /**
     * Who an action is about: {@code self} (the actor) or {@code target} /
     * {@code victim}.
     */
    private LivingEntity whom(ActionSpec action, ActionContext ctx) {
        // The name match ignores case, and any value other than target or victim, including a
        // missing one, resolves to the actor.
        String on = action.named("on", "self").toLowerCase(Locale.ROOT);
        return switch (on) {
            case "target", "victim" -> ctx.livingTarget();
            default -> ctx.actor();
        };
    }

    /** A {@link Scaling} read at the context's level. */
    private static double value(String raw, double fallback, ActionContext ctx) {
        // A missing argument returns the fallback without parsing; otherwise the text is parsed as
        // a Scaling and read at the context's level.
        if (raw == null) return fallback;
        return Scaling.parse(raw, fallback).at(ctx.level());
    }

    private static int parseInt(String raw, int fallback) {
        try {
            // Surrounding spaces are trimmed, so " 40 " gives 40; null or non-numeric text throws
            // and falls back.
            return Integer.parseInt(raw.trim());
        } catch (RuntimeException notANumber) {
            return fallback;
        }
    }
}
