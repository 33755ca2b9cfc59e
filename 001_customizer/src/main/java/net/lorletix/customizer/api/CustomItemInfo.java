/*
 * Immutable snapshot of a custom item's definition for API callers.
 */
package net.lorletix.customizer.api;

import java.util.List;
import java.util.Set;

public record CustomItemInfo(String id, String name, List<String> lore,
                             String material, Set<String> tags, boolean interactive) {
    public CustomItemInfo {
        // copyOf rejects null collections or elements, and Set.copyOf also rejects duplicate tags.
        lore = List.copyOf(lore);
        tags = Set.copyOf(tags);
    }
}
