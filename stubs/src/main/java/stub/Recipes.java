// Stand-in for the crafting-grid matching of a Paper server (no registry serves Paper).
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/** Finds the registered recipe a 3x3 grid makes, as the crafting table does. */
public final class Recipes {

    private Recipes() {
    }

    /** The first registered crafting recipe the grid (nine cells, row by row) matches, or null. */
    public static Recipe match(ItemStack[] matrix) {
        ItemStack[][] grid = trim(matrix);
        for (Recipe recipe : Server.get().recipes()) {
            if (recipe instanceof ShapedRecipe shaped && grid.length > 0
                    && (fits(shaped, grid, false) || fits(shaped, grid, true))) {
                return recipe;
            }
            if (recipe instanceof ShapelessRecipe shapeless && shapeless(shapeless.getChoiceList(), matrix)) {
                return recipe;
            }
        }
        return null;
    }

    /** The grid cut down to the rows and columns that hold something. */
    private static ItemStack[][] trim(ItemStack[] matrix) {
        int top = 3, bottom = -1, left = 3, right = -1;
        for (int cell = 0; cell < 9; cell++) {
            if (!empty(matrix[cell])) {
                top = Math.min(top, cell / 3);
                bottom = Math.max(bottom, cell / 3);
                left = Math.min(left, cell % 3);
                right = Math.max(right, cell % 3);
            }
        }
        ItemStack[][] grid = new ItemStack[Math.max(0, bottom - top + 1)][Math.max(0, right - left + 1)];
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                grid[row][col] = matrix[(top + row) * 3 + left + col];
            }
        }
        return grid;
    }

    /** The shape, cut down the same way, against the grid, read left to right or mirrored. */
    private static boolean fits(ShapedRecipe recipe, ItemStack[][] grid, boolean mirrored) {
        Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
        List<String> rows = new ArrayList<>();
        for (String row : recipe.getShape()) {
            if (!row.isBlank()) {
                rows.add(row);
            }
        }
        int left = 3, right = -1;
        for (String row : rows) {
            for (int col = 0; col < row.length(); col++) {
                if (row.charAt(col) != ' ') {
                    left = Math.min(left, col);
                    right = Math.max(right, col);
                }
            }
        }
        if (rows.size() != grid.length || right - left + 1 != grid[0].length) {
            return false;
        }
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                int at = left + (mirrored ? grid[row].length - 1 - col : col);
                char symbol = at < rows.get(row).length() ? rows.get(row).charAt(at) : ' ';
                RecipeChoice choice = choices.get(symbol);
                ItemStack item = grid[row][col];
                if (choice == null ? !empty(item) : empty(item) || !choice.test(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Every ingredient taken by a different stack, and no stack left over. */
    private static boolean shapeless(List<RecipeChoice> choices, ItemStack[] matrix) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : matrix) {
            if (!empty(item)) {
                items.add(item);
            }
        }
        return items.size() == choices.size() && assign(choices, 0, items, new boolean[items.size()]);
    }

    private static boolean assign(List<RecipeChoice> choices, int next, List<ItemStack> items, boolean[] used) {
        if (next == choices.size()) {
            return true;
        }
        for (int index = 0; index < items.size(); index++) {
            if (!used[index] && choices.get(next).test(items.get(index))) {
                used[index] = true;
                if (assign(choices, next + 1, items, used)) {
                    return true;
                }
                used[index] = false;
            }
        }
        return false;
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
