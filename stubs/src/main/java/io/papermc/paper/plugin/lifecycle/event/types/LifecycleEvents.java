// Stand-in for io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

/** The lifecycle events a plugin can handle. */
public final class LifecycleEvents {

    /** Fired after every plugin is enabled: the time to register commands. */
    public static final LifecycleEventType<LifecycleEventOwner, ReloadableRegistrarEvent<Commands>> COMMANDS =
            new LifecycleEventType<>() {
            };

    private LifecycleEvents() {
    }
}
