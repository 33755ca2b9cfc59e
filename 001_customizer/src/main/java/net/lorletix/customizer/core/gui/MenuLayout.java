package net.lorletix.customizer.core.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.lorletix.customizer.core.text.MessageService;
import net.lorletix.customizer.model.Materials;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * La disposizione di un menu, letta da <code>menus.&lt;nome&gt;</code> del
 * config.yml: title, rows, filler, slots.&lt;voce&gt;,
 * icons.&lt;voce&gt;.{material, name, lore, glow}.
 *
 * <p>Senza sezione, o senza una sua voce, vale ciò che passa il menu.</p>
 */
public final class MenuLayout {

    private static final Material FILLER = Material.GRAY_STAINED_GLASS_PANE;

    private final ConfigurationSection section;
    private final MessageService messages;

    public MenuLayout(ConfigurationSection section, MessageService messages) {
        this.section = section;
        this.messages = messages;
    }

    public Component title(String fallback, Object... placeholders) {
        return messages.parse(section == null ? fallback : section.getString("title", fallback), placeholders);
    }

    /** Da 1 a 6. */
    public int rows(int fallback) {
        return Math.max(1, Math.min(6, section == null ? fallback : section.getInt("rows", fallback)));
    }

    /** Il riempitivo delle caselle vuote; <code>filler: none</code> le lascia vuote. */
    public ItemStack filler() {
        Material material = FILLER;
        if (section != null && section.isString("filler")) {
            material = Materials.of(section.getString("filler"));
            if (material == null || material.isAir()) return null;
        }
        return ItemBuilder.of(material).name(Component.text(" ")).hideAll().build();
    }

    public int slot(String key, int fallback) {
        return section == null ? fallback : section.getInt("slots." + key, fallback);
    }

    /**
     * L'icona di una voce: materiale, nome, lore e luccichio dalla sezione
     * <code>icons.&lt;key&gt;</code>, ognuno col suo ripiego.
     */
    public ItemStack icon(String key, Material fallback, String fallbackName, List<Component> lore,
                          boolean glow, Object... placeholders) {
        ConfigurationSection icon = section == null ? null : section.getConfigurationSection("icons." + key);
        Material material = fallback;
        String name = fallbackName;
        List<Component> lines = lore == null ? List.of() : lore;
        boolean shine = glow;
        if (icon != null) {
            Material configured = Materials.of(icon.getString("material"));
            if (configured != null && !configured.isAir()) material = configured;
            name = icon.getString("name", fallbackName);
            if (icon.isList("lore")) {
                List<Component> parsed = new ArrayList<>();
                for (String line : icon.getStringList("lore")) parsed.add(messages.parse(line, placeholders));
                lines = parsed;
            }
            shine = icon.getBoolean("glow", glow);
        }
        return ItemBuilder.of(material).name(messages.parse(name, placeholders))
                .lore(lines).glow(shine).hideAll().build();
    }

    /** Le caselle del contenuto: tutte tranne l'ultima riga, che è dei bottoni. */
    public int[] contentSlots(int rows) {
        int[] slots = new int[Math.max(1, rows - 1) * 9];
        for (int i = 0; i < slots.length; i++) slots[i] = i;
        return slots;
    }

    /** L'icona di una lista vuota. */
    public ItemStack emptyIcon(String fallbackName) {
        return icon("empty", Material.GRAY_DYE, fallbackName, null, false);
    }
}
