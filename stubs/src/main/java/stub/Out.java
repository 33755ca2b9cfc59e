// Stand-in for what a Paper server shows to players and the console (no registry serves Paper).
package stub;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Everything a player or the console would see: printed, and recorded for the host and tests. */
public final class Out {

    private static final List<String> RECORDED = new ArrayList<>();

    private Out() {
    }

    /** Prints one line and records it. */
    public static void line(String text) {
        synchronized (RECORDED) {
            System.out.println(text);
            RECORDED.add(text);
        }
    }

    /** Prints each line of {@code text} behind {@code prefix}. */
    public static void lines(String prefix, String text) {
        for (String part : text.split("\n", -1)) {
            line(prefix + part);
        }
    }

    /** The lines recorded since the last call, cleared. */
    public static List<String> drain() {
        synchronized (RECORDED) {
            List<String> copy = new ArrayList<>(RECORDED);
            RECORDED.clear();
            return copy;
        }
    }

    /** A component as the plain text a player reads. */
    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** The name a player reads on a stack: its display name, else its material. */
    public static String name(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.hasDisplayName() ? plain(meta.displayName()) : item.getType().name();
    }

    /** A number without a useless ".0". */
    public static String num(double value) {
        return value == Math.rint(value) && !Double.isInfinite(value)
                ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100.0);
    }
}
