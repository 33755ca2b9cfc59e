// Stand-in for io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.registrar;

/** A registrar event that the server may fire again on reload. */
public interface ReloadableRegistrarEvent<R extends Registrar> extends RegistrarEvent<R> {
}
