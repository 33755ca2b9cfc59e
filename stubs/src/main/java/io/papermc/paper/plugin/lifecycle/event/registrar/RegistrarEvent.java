// Stand-in for io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.registrar;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/** A lifecycle event carrying a registrar. */
public interface RegistrarEvent<R extends Registrar> extends LifecycleEvent {

    R registrar();
}
