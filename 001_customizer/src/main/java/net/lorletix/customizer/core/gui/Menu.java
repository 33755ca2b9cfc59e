package net.lorletix.customizer.core.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.lorletix.customizer.CustomizerCore;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Un menu a cassa aperto a un giocatore. La sottoclasse dice titolo, righe e
 * contenuto; qui si apre, si ricostruisce e si smistano i click.
 *
 * <p>Ogni click dentro al menu è annullato: nessun oggetto si può portare
 * via. {@link MenuManager} fa arrivare qui gli eventi.</p>
 */
public abstract class Menu implements InventoryHolder {

    protected final CustomizerCore core;
    protected final Player viewer;
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();
    private Inventory inventory;
    private Menu parent;

    protected Menu(CustomizerCore core, Player viewer) {
        this.core = core;
        this.viewer = viewer;
    }

    protected abstract Component title();

    protected abstract int rows();

    /** Riempie il menu con {@link #set}. Gira a ogni apertura e a ogni {@link #refresh()}. */
    protected abstract void build();

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Costruisce il menu da capo e lo apre al giocatore. */
    public void open() {
        inventory = Bukkit.createInventory(this, rows() * 9, title());
        handlers.clear();
        build();
        viewer.openInventory(inventory);
        MenuManager.opened(viewer, this);
    }

    /** Apre un altro menu al prossimo tick: da dentro un click non si apre subito. */
    public void openLater(Menu menu) {
        core.scheduler().entity(viewer, menu::open);
    }

    public Menu parent(Menu parent) {
        this.parent = parent;
        return this;
    }

    public Menu parent() {
        return parent;
    }

    /** Torna al menu di prima, o chiude se non ce n'è. */
    public void back() {
        if (parent != null) {
            openLater(parent);
        } else {
            close();
        }
    }

    public void close() {
        viewer.closeInventory();
    }

    /** Ricostruisce il contenuto sul posto, senza riaprire. */
    public void refresh() {
        inventory.clear();
        handlers.clear();
        build();
    }

    /** Mette l'oggetto in ogni casella ancora vuota. */
    public void fillEmpty(ItemStack filler) {
        if (filler == null) return;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack current = inventory.getItem(slot);
            if (current == null) inventory.setItem(slot, filler);
        }
    }

    /** Un oggetto che non fa niente al click. Le caselle fuori dal menu si ignorano. */
    public void set(int slot, ItemStack item) {
        set(slot, item, null);
    }

    public void set(int slot, ItemStack item, Consumer<InventoryClickEvent> onClick) {
        if (slot < 0 || slot >= inventory.getSize()) return;
        inventory.setItem(slot, item);
        if (onClick == null) {
            handlers.remove(slot);
        } else {
            handlers.put(slot, onClick);
        }
    }

    /** Suono di un bottone. */
    public void click() {
        viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    /** Suono del cambio pagina. */
    public void page() {
        viewer.playSound(viewer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 0.7f, 1.0f);
    }

    /** Le righe di un messaggio, nella lingua di chi guarda. */
    public List<Component> lore(String key, Object... placeholders) {
        return core.messages().renderLines(viewer, key, placeholders);
    }

    public Component text(String key) {
        return core.messages().render(viewer, key);
    }

    /** Un click nella vista del menu: sempre annullato, poi al bottone se ce n'è uno. */
    void handle(InventoryClickEvent event) {
        event.setCancelled(true);
        Consumer<InventoryClickEvent> handler = handlers.get(event.getRawSlot());
        if (handler != null) handler.accept(event);
    }
}
