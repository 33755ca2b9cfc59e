/*
 * Checks crafting and anvil use against the recipes loaded by the recipe service. At prepare time
 * it clears the crafting result when a plugin recipe's ingredients are missing or a viewer lacks
 * its permission. While vanilla protection is on, it also clears the result when a vanilla recipe
 * has a custom item or block in its grid. At craft time the same checks run again and cancel the
 * event instead. Anvil results are never registered with the server: each anvil prepare walks the
 * enabled anvil specs in order and sets the first one whose two inputs and permission match.
 */
package net.lorletix.customizer.recipe;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lorletix.customizer.CustomizerCore;
import net.lorletix.customizer.model.Materials;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Riconosciamo le nostre ricette fra tutte le altre; su quelle altrui si
 * interviene solo se dentro ci sono i nostri item.
 *
 * Un item si riconosce per l'id di catalogo, non per il nome che si vede: il
 * nome lo puo' cambiare chiunque, l'id no.
 *
 * "shaped" e "shapeless" si verificano allo stesso modo: conta la sola
 * presenza degli ingredienti.
 */
public final class RecipeListener implements Listener {

    private final CustomizerCore core;
    /**
     * Defaults to on. While it is on, a custom item or block in a vanilla recipe's grid clears the
     * result at prepare time and cancels the craft.
     */
    private boolean protectFromVanilla = true;

    public RecipeListener(CustomizerCore core) {
        this.core = core;
    }

    public void protectFromVanilla(boolean protect) {
        this.protectFromVanilla = protect;
    }

    /** Prima che il risultato compaia: e' qui che si decide se e' valido. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        Recipe recipe = event.getRecipe();
        if (recipe == null) return;

        if (!isOurs(recipe)) {
            if (!protectFromVanilla) return;
            // Su una ricetta vanilla, se qui dentro c'e' un item degli
            // Customizer, non produce nulla: altrimenti verrebbe usato come
            // se fosse un item qualunque.
            for (ItemStack ing : inv.getMatrix()) {
                if (ing == null || ing.getType() == Material.AIR) continue;
                // Either test is enough on its own: a stack with a custom item id, or with a block
                // id, blocks the vanilla result.
                if (core.items().isCustom(ing) || core.blocks().blockIdOf(ing) != null) {
                    inv.setResult(null);
                    return;
                }
            }
            return;
        }

        RecipeSpec spec = specOf(recipe);
        // A key that is ours but has no loaded spec (null) skips both checks, so the server's
        // result stands. A failed ingredient check clears the result but still falls through, and
        // the permission check can only clear it again.
        if (spec != null && !matches(spec, inv.getMatrix())) {
            inv.setResult(null);
        }

        // Il permesso si guarda anche al banco: senza, il risultato
        // comparirebbe lo stesso.
        if (spec != null && spec.hasPermission()) {
            // A single viewer without the permission clears the result for everyone looking at the
            // grid.
            for (HumanEntity viewer : event.getViewers()) {
                if (viewer instanceof Player player
                        && !player.hasPermission(spec.permission())) {
                    inv.setResult(null);
                    return;
                }
            }
        }
    }

    private boolean isOurs(Recipe recipe) {
        if (recipe instanceof Keyed keyed) {
            // Only the namespace is compared here; specOf works out which spec it is from the key
            // part.
            return keyed.getKey().getNamespace().equals("shadowcustomizer");
        }
        return false;
    }

    /** La spec dietro una chiave namespaced, se e' la nostra. */
    private RecipeSpec specOf(Recipe recipe) {
        if (!(recipe instanceof Keyed keyed)) return null;
        String key = keyed.getKey().getKey();
        // Registered keys are the prefix plus the sanitised id, and byRecipeKey is indexed by the
        // sanitised id, so stripping the prefix gives the lookup key.
        if (!key.startsWith(RecipeService.RECIPE_PREFIX)) return null;
        return core.recipes().byRecipeKey(key.substring(RecipeService.RECIPE_PREFIX.length()));
    }

    // =================================================================
    //  Verifica del craft
    // =================================================================

    private boolean matches(RecipeSpec spec, ItemStack[] matrix) {
        // RecipeParser flattens shaped specs into a list of ingredient ids. Any type other than
        // shaped or shapeless gives an empty list and so always passes.
        List<String> needed = switch (spec.type()) {
            case SHAPED -> RecipeParser.flatten(spec);
            case SHAPELESS -> spec.inputs();
            default -> List.of();
        };
        if (needed.isEmpty()) return true;

        if (spec.type() == RecipeSpec.Type.SHAPED) {
            return matchesShaped(needed, matrix);
        }
        return matchesShapeless(needed, matrix);
    }

    private boolean matchesShaped(List<String> needed, ItemStack[] matrix) {
        // Grid positions are not compared, only how many of each recognised id are present,
        // exactly as for shapeless.
        return matchesShapeless(needed, matrix);
    }

    private boolean matchesShapeless(List<String> needed, ItemStack[] matrix) {
        // Counts the required copies per lower-cased id. Example: needed [ruby, ruby, oak_planks],
        // where only ruby is a known item id, gives wanted {ruby=2}. A grid holding one ruby gives
        // have {ruby=1}, and since 1 < 2 the check fails.
        Map<String, Integer> wanted = new HashMap<>();
        for (String id : needed) {
            if (id == null) continue;
            String k = id.toLowerCase(Locale.ROOT);
            // Una voce non riconosciuta si ignora invece di bloccare il
            // craft: quella l'abbiamo gia' segnalata al caricamento.
            if (core.items().has(k) || core.blocks().has(k))
                wanted.merge(k, 1, Integer::sum);
        }
        // With no recognised id there is nothing to require, so the craft passes.
        if (wanted.isEmpty()) return true;

        Map<String, Integer> have = new HashMap<>();
        for (ItemStack ing : matrix) {
            if (ing == null || ing.getType() == Material.AIR) continue;
            String id = core.items().idOf(ing);
            if (id == null) id = core.blocks().blockIdOf(ing);
            // Each non-empty slot counts once, whatever its stack size. Extra items in the grid
            // never cause a failure.
            if (id != null) have.merge(id.toLowerCase(Locale.ROOT), 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            if (have.getOrDefault(e.getKey(), 0) < e.getValue()) return false;
        }
        return true;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        List<RecipeSpec> anvil = core.recipes().anvilRecipes();
        if (anvil.isEmpty()) return;

        ItemStack left = event.getInventory().getItem(0);
        ItemStack right = event.getInventory().getItem(1);
        // Every spec is checked against both slots, so a single filled slot never matches.
        if (left == null || right == null) return;

        for (RecipeSpec spec : anvil) {
            // Reads inputs 0 and 1, so every anvil spec is expected to carry at least two inputs.
            if (!is(left, spec.inputs().get(0))) continue;
            if (!is(right, spec.inputs().get(1))) continue;

            if (spec.hasPermission()) {
                boolean allowed = false;
                for (HumanEntity viewer : event.getViewers()) {
                    if (viewer instanceof Player player
                            && player.hasPermission(spec.permission())) {
                        allowed = true;
                        break;
                    }
                }
                // Unlike crafting, one viewer who has the permission is enough to allow the
                // result.
                if (!allowed) continue;
            }

            ItemStack result = core.recipes().resolve(spec.result(), spec.resultAmount(), spec.id());
            // If the result can't be resolved, the loop moves on to the next spec instead of
            // ending the search.
            if (result == null) continue;

            event.setResult(result);
            // The spec's level cost replaces the repair cost the server computed. Returning here
            // stops at the first match, so load order decides between specs that overlap.
            event.getInventory().setRepairCost(spec.levelCost());
            return;
        }
    }

    /** Seconda linea di difesa, col craft gia' avvenuto ma non ancora chiuso. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        Recipe recipe = event.getRecipe();
        if (recipe == null) return;

        // These are the same checks as at prepare time, but a failure cancels the craft instead of
        // clearing the result.
        if (!isOurs(recipe)) {
            if (!protectFromVanilla) return;
            for (ItemStack ing : event.getInventory().getMatrix()) {
                if (ing == null || ing.getType() == Material.AIR) continue;
                if (core.items().isCustom(ing) || core.blocks().blockIdOf(ing) != null) {
                    event.setCancelled(true);
                    return;
                }
            }
            return;
        }

        RecipeSpec spec = specOf(recipe);
        // A key in our namespace with no loaded spec is let through.
        if (spec == null) return;
        if (!matches(spec, event.getInventory().getMatrix())) {
            event.setCancelled(true);
            return;
        }
        // Only the clicking player is checked here, not every viewer, and only that player gets
        // the no-permission message.
        if (spec.hasPermission() && event.getWhoClicked() instanceof Player player
                && !player.hasPermission(spec.permission())) {
            event.setCancelled(true);
            core.messages().send(player, "command.no-permission", "perm", spec.permission());
        }
    }

    private boolean is(ItemStack item, String id) {
        if (item == null || id == null) return false;
        String have = core.items().idOf(item);
        if (have == null) have = core.blocks().blockIdOf(item);
        // A custom item or block id is compared without regard to case. Only an item with neither
        // id falls back to its vanilla material, so a custom item never matches a plain material
        // id.
        if (have != null) return have.equalsIgnoreCase(id);
        Material mat = Materials.of(id);
        return mat != null && item.getType() == mat;
    }
}
