/*
 * Handles the scmodconfirm command run by the confirmation buttons, passing its first argument as
 * the token to ConfirmService.answer for the sending player.
 */
package net.lorletix.customizer.models.core.ui;

import java.util.List;

import net.lorletix.customizer.models.ModelsCore;
import net.lorletix.customizer.models.core.command.CommandCtx;
import net.lorletix.customizer.models.core.command.ShadowCommand;

public final class ConfirmCommand extends ShadowCommand {
    private final ConfirmService confirmations;

    public ConfirmCommand(ModelsCore core, ConfirmService confirmations) {
        super(core, "scmodconfirm");
        this.confirmations = confirmations;
        description("Risponde a una richiesta di conferma (lo usano i pulsanti in chat)");
        // Restricting the command to players lets run rely on c.player().
        playerOnly();
    }

    @Override
    protected void run(CommandCtx c) {
        String token = c.str(0);
        // A missing token gets the same expired message as an unknown one.
        if (token == null) { core.messages().send(c.sender(), "confirm.expired"); return; }
        confirmations.answer(c.player(), token);
    }

    @Override
    protected List<String> complete(CommandCtx c, int index, String prefix) { return List.of(); }
}
