// Stand-in for org.bukkit.entity.Player (no registry serves Paper).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;

import stub.Out;
import stub.Server;

/**
 * An online player. What the player would see or hear is printed as {@code [<name> <kind>] ...}.
 * An operator has every permission; others have the ones in {@link #permissions()}.
 */
public class Player extends HumanEntity implements OfflinePlayer {

    private final String name;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private boolean op;
    private boolean online = true;
    private Locale locale = Locale.of("it", "IT");
    private GameMode gameMode = GameMode.SURVIVAL;
    private int experience;

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location, uuidOf(name));
        this.name = name;
        this.op = op;
        getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(1);
    }

    /** The offline-mode id of a name, as the server gives it. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    /** Stand-in: marks the player gone (the host fires the quit event). */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isValid() {
        return online && super.isValid();
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /** Stand-in: the permissions granted to this player, editable. */
    public Set<String> permissions() {
        return permissions;
    }

    public Locale locale() {
        return locale;
    }

    /** Stand-in: the client's language, as the host sets it. */
    public void locale(Locale locale) {
        this.locale = locale;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void giveExp(int amount) {
        experience += amount;
    }

    public int getTotalExperience() {
        return experience;
    }

    public boolean performCommand(String command) {
        return Server.get().commands().dispatch(this, command);
    }

    @Override
    public void sendMessage(Component message) {
        Out.lines("[" + name + " chat] ", Out.plain(message));
        buttons(message);
    }

    /** Each clickable part of a chat line, with the command a click would run: {@code [<name> button] <text> -> <command>}. */
    private void buttons(Component part) {
        ClickEvent click = part.clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) {
            Out.line("[" + name + " button] " + Out.plain(part).strip() + " -> " + click.value());
        }
        part.children().forEach(this::buttons);
    }

    @Override
    public void sendActionBar(Component message) {
        Out.line("[" + name + " actionbar] " + Out.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        Out.line("[" + name + " title] " + Out.plain(title.title()) + " | " + Out.plain(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        Out.line("[" + name + " bossbar] " + Out.plain(bar.name()) + " " + bar.color().name().toLowerCase(Locale.ROOT)
                + " " + Math.round(bar.progress() * 100) + "%");
    }

    @Override
    public void hideBossBar(BossBar bar) {
        Out.line("[" + name + " bossbar] nascosta: " + Out.plain(bar.name()));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sound(sound.getKey().asString(), volume, pitch);
    }

    @Override
    public void playSound(net.kyori.adventure.sound.Sound sound) {
        sound(sound.name().asString(), sound.volume(), sound.pitch());
    }

    private void sound(String key, float volume, float pitch) {
        Out.line("[" + name + " sound] " + key + " " + Out.num(volume) + " " + Out.num(pitch));
    }

    public void setResourcePack(String url, String sha1) {
        Out.line("[" + name + " pack] " + url + " sha1=" + sha1);
    }

    /** Sends the inventory again: the open menu is shown anew. */
    public void updateInventory() {
        showOpen();
    }

    /** A player respawns where it stands, with full health and no effects. */
    @Override
    protected void afterDeath() {
        getActivePotionEffects().forEach(effect -> removePotionEffect(effect.getType()));
        setFireTicks(0);
        setKiller(null);
        setHealth(getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Player that && getUniqueId().equals(that.getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }
}
