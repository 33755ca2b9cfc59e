// Stand-in for the key and result every Paper recipe holds (no registry serves Paper).
package stub;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** What the recipe kinds share: a key and a result, handed out as a copy. */
public abstract class KeyedRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;

    protected KeyedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
