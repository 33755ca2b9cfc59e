package net.lorletix.customizer.action;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Everything an action needs to know about the situation it is running in.
 *
 * <p>Actions are shared between items, mobs, and abilities, but the situations differ. A
 * held item has a player and no target; an attack has a target; a mob may have no player
 * at all. Rather than threading half a dozen nullable parameters through every
 * implementation, the context carries whatever exists and each action reads the parts it
 * needs.</p>
 *
 * <p>It is also where placeholders are expanded, so an action never needs to know
 * <i>why</i> it is running.</p>
 */
public final class ActionContext {

    /** The player in this situation, or null when there is none (for example a mob acting on a non-player). */
    private final Player player;

    /** The entity performing the action. Usually the player, sometimes a mob. */
    private final LivingEntity actor;

    /** The entity being affected, for actions aimed at something else. */
    private final Entity target;

    private final Location location;
    private final Block block;
    private final ItemStack item;

    /** Level of the ability or enchantment firing, for level-scaled values. */
    private final int level;

    /** Extra substitutions a specific caller wants available. */
    private final Map<String, String> extra = new LinkedHashMap<>();

    private ActionContext(Player player, LivingEntity actor, Entity target, Location location,
                          Block block, ItemStack item, int level) {
        this.player = player;
        this.actor = actor != null ? actor : player;
        this.target = target;
        this.location = location != null ? location : (this.actor != null ? this.actor.getLocation() : null);
        this.block = block;
        this.item = item;
        this.level = Math.max(1, level);
    }

    public static ActionContext ofPlayer(Player player, ItemStack item) {
        return new ActionContext(player, player, null, player.getLocation(), null, item, 1);
    }

    public static ActionContext ofHit(Player player, Entity target, ItemStack item, int level) {
        return new ActionContext(player, player, target,
                target != null ? target.getLocation() : player.getLocation(), null, item, level);
    }

    public static ActionContext ofBlock(Player player, Block block, ItemStack item, int level) {
        return new ActionContext(player, player, null,
                block != null ? block.getLocation().add(0.5, 0.5, 0.5) : player.getLocation(),
                block, item, level);
    }

    public static ActionContext ofMob(LivingEntity mob, Entity target) {
        Location at = mob != null ? mob.getLocation() : (target != null ? target.getLocation() : null);
        return new ActionContext(target instanceof Player p ? p : null, mob, target, at, null, null, 1);
    }

    public ActionContext withLevel(int newLevel) {
        ActionContext copy = new ActionContext(player, actor, target, location, block, item, newLevel);
        copy.extra.putAll(this.extra);
        return copy;
    }

    public ActionContext withTarget(Entity newTarget) {
        ActionContext copy = new ActionContext(player, actor, newTarget,
                newTarget != null ? newTarget.getLocation() : location, block, item, level);
        copy.extra.putAll(this.extra);
        return copy;
    }

    public ActionContext with(String name, String value) {
        this.extra.put(name.toLowerCase(Locale.ROOT), value);
        return this;
    }

    public Player player() { return player; }
    public LivingEntity actor() { return actor; }
    public Entity target() { return target; }

    /** The target as a living entity, for actions that only make sense on one. */
    public LivingEntity livingTarget() {
        return target instanceof LivingEntity living ? living : null;
    }

    public Location location() { return location; }
    public Block block() { return block; }
    public ItemStack item() { return item; }
    public int level() { return level; }

    public boolean hasPlayer() { return player != null; }

    /**
     * Expands the placeholders an author can use in a message or command. Unknown ones are kept.
     *
     * <p>The player and target names are escaped before they are substituted, because the text
     * may become part of a command.</p>
     */
    public String fill(String text) {
        if (text == null || text.indexOf('<') < 0) return text;
        String out = text;
        String playerName = player == null ? "" : player.getName();
        out = out.replace("<player>", net.lorletix.customizer.core.util.Ids.commandArgument(playerName));
        String targetName = target == null ? "" : target.getName();
        out = out.replace("<target>", net.lorletix.customizer.core.util.Ids.commandArgument(targetName));
        out = out.replace("<level>", String.valueOf(level));
        if (location != null) {
            out = out.replace("<x>", String.valueOf(location.getBlockX()));
            out = out.replace("<y>", String.valueOf(location.getBlockY()));
            out = out.replace("<z>", String.valueOf(location.getBlockZ()));
            if (location.getWorld() != null) {
                out = out.replace("<world>", location.getWorld().getName());
            }
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            out = out.replace("<" + entry.getKey() + ">", entry.getValue());
        }
        return out;
    }
}
