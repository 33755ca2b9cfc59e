package net.lorletix.customizer.core.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Costruisce le icone dei menu. Nome e lore senza il corsivo di Minecraft, se il testo non lo chiede. */
public final class ItemBuilder {

    private final ItemStack stack;
    private final ItemMeta meta;

    private ItemBuilder(ItemStack stack) {
        this.stack = stack;
        this.meta = stack.getItemMeta();
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(new ItemStack(material));
    }

    /** Parte da una copia: l'originale non si tocca. */
    public static ItemBuilder copy(ItemStack item) {
        return new ItemBuilder(item.clone());
    }

    public ItemBuilder name(Component name) {
        meta.displayName(plain(name));
        return this;
    }

    public ItemBuilder lore(List<Component> lines) {
        List<Component> lore = new ArrayList<>(lines.size());
        for (Component line : lines) lore.add(plain(line));
        meta.lore(lore);
        return this;
    }

    /** Aggiunge righe in fondo alla lore che l'oggetto ha già. */
    public ItemBuilder appendLore(List<Component> lines) {
        List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
        for (Component line : lines) lore.add(plain(line));
        meta.lore(lore);
        return this;
    }

    /** Con true l'oggetto luccica; con false resta com'è. */
    public ItemBuilder glow(boolean glow) {
        if (glow) meta.setEnchantmentGlintOverride(true);
        return this;
    }

    /** Nasconde incantesimi, attributi e il resto delle righe di Minecraft. */
    public ItemBuilder hideAll() {
        meta.addItemFlags(ItemFlag.values());
        return this;
    }

    public ItemStack build() {
        stack.setItemMeta(meta);
        return stack;
    }

    private static Component plain(Component line) {
        return line.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
