/*
 * Builds clickable chat components from message keys rendered for the viewer. It offers a yes/no
 * pair whose clicks run commands, and a single action label. Each click runs a command that is
 * made to start with a slash, and each hover shows another rendered message.
 */
package net.lorletix.customizer.core.ui;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.lorletix.customizer.CustomizerCore;

import org.bukkit.command.CommandSender;

/** Bottoni cliccabili per la chat. */
public final class ChatButtons {
    private ChatButtons() {}

    /**
     * Un paio di bottoni sì/no: il click esegue il comando, l'hover mostra la
     * chiave messaggio indicata (o quella predefinita se null).
     */
    public static Component pair(CustomizerCore core, CommandSender viewer, String yesCmd, String noCmd, String yesHoverKey, String noHoverKey) {
        // The button labels always use the fixed keys confirm.button-yes and confirm.button-no.
        // Only the hover keys can be chosen, and a null hover key falls back to confirm.hover-yes
        // or confirm.hover-no.
        var yes = core.messages().render(viewer, "confirm.button-yes")
                .clickEvent(ClickEvent.runCommand(slashed(yesCmd)))
                .hoverEvent(HoverEvent.showText(core.messages().render(viewer, yesHoverKey == null ? "confirm.hover-yes" : yesHoverKey)));
        var no = core.messages().render(viewer, "confirm.button-no")
                .clickEvent(ClickEvent.runCommand(slashed(noCmd)))
                .hoverEvent(HoverEvent.showText(core.messages().render(viewer, noHoverKey == null ? "confirm.hover-no" : noHoverKey)));
        // Two leading spaces and three spaces between the buttons put the pair on one indented
        // line.
        return Component.text("  ").append(yes).append(Component.text("   ")).append(no);
    }

    /**
     * Same pair, using the default hover texts on both buttons.
     */
    public static Component pair(CustomizerCore core, CommandSender viewer, String yesCmd, String noCmd) {
        return pair(core, viewer, yesCmd, noCmd, null, null);
    }

    /** Testo cliccabile che esegue il comando come se il giocatore lo scrivesse. */
    public static Component action(CustomizerCore core, CommandSender viewer, String labelKey, String cmd, String hoverKey, Object... tags) {
        // The same placeholder tags fill both the label and the hover text.
        return core.messages().render(viewer, labelKey, tags)
                .clickEvent(ClickEvent.runCommand(slashed(cmd)))
                .hoverEvent(HoverEvent.showText(core.messages().render(viewer, hoverKey, tags)));
    }

    private static String slashed(String cmd) {
        // Trims before checking, so " /menu " and "menu" both become "/menu". A null command
        // throws NullPointerException at this trim.
        String s = cmd.trim();
        return s.startsWith("/") ? s : "/" + s;
    }
}
