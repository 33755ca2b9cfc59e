// Stand-in for io.papermc.paper.registry.event.RegistryEventProvider (no registry serves Paper).
package io.papermc.paper.registry.event;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.registry.RegistryBuilder;

/** The lifecycle events of one registry. */
public interface RegistryEventProvider<T, B extends RegistryBuilder<T>> {

    LifecycleEventType<BootstrapContext, RegistryComposeEvent<T, B>> compose();
}
