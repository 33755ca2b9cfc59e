// Stand-in for Paper's registries (no registry serves Paper).
package stub;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

/** Entries by key, in registration order; {@link #reset()} goes back to the first entries. */
public final class SimpleRegistry<T extends Keyed> implements Registry<T> {

    private final List<T> initial;
    private final Map<NamespacedKey, T> entries = new LinkedHashMap<>();

    public SimpleRegistry(List<T> initial) {
        this.initial = List.copyOf(initial);
        reset();
    }

    public synchronized void register(T entry) {
        entries.put(entry.getKey(), entry);
    }

    public synchronized void reset() {
        entries.clear();
        initial.forEach(this::register);
    }

    @Override
    public synchronized T get(NamespacedKey key) {
        return entries.get(key);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return List.copyOf(entries.values()).iterator();
    }
}
