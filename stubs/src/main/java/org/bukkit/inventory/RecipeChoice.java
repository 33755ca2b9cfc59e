// Stand-in for org.bukkit.inventory.RecipeChoice (no registry serves Paper).
package org.bukkit.inventory;

import java.util.function.Predicate;

import org.bukkit.Material;

/** What a recipe accepts in one place. */
public interface RecipeChoice extends Predicate<ItemStack> {

    /** Any stack of the material. */
    final class MaterialChoice implements RecipeChoice {

        private final Material material;

        public MaterialChoice(Material material) {
            this.material = material;
        }

        @Override
        public boolean test(ItemStack item) {
            return item.getType() == material;
        }
    }

    /** A stack like the given one (type and meta), whatever the amount. */
    final class ExactChoice implements RecipeChoice {

        private final ItemStack item;

        public ExactChoice(ItemStack item) {
            this.item = item.clone();
        }

        @Override
        public boolean test(ItemStack other) {
            return item.isSimilar(other);
        }
    }
}
