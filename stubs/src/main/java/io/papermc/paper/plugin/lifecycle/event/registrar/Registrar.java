// Stand-in for io.papermc.paper.plugin.lifecycle.event.registrar.Registrar (no registry serves Paper).
package io.papermc.paper.plugin.lifecycle.event.registrar;

/** Something a lifecycle event hands out to register things with. */
public interface Registrar {
}
