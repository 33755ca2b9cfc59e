/*
 * Registers custom enchantments, read from YAML files in the data folder's enchants directory,
 * into the server's enchantment registry during Paper's bootstrap phase. It first copies bundled
 * example files into place. It then parses the folder, logging every collected problem, and caps
 * the accepted definitions using the limits derived from the licence key in the data folder. The
 * accepted list and the enchanting-table flag are captured by a compose handler that runs later,
 * when the enchantment registry is built; there each definition resolves its item sets, exclusions
 * and slots and registers one entry. Failures at each stage are logged and skip only that piece,
 * so startup carries on.
 */
package net.lorletix.customizer;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;
import io.papermc.paper.registry.data.EnchantmentRegistryEntry;
import io.papermc.paper.registry.event.RegistryComposeEvent;
import io.papermc.paper.registry.event.RegistryEvents;
import io.papermc.paper.registry.set.RegistryKeySet;
import io.papermc.paper.registry.set.RegistrySet;
import io.papermc.paper.registry.tag.TagKey;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.lorletix.customizer.enchant.EnchantDefinition;
import net.lorletix.customizer.enchant.EnchantParser;
import net.lorletix.customizer.license.License;
import net.lorletix.customizer.license.LicenseKey;
import net.lorletix.customizer.license.LicenseService;
import net.lorletix.customizer.license.Limits;
import net.lorletix.customizer.model.Problems;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemType;
import org.slf4j.Logger;

/**
 * Ganci al lancio: gli incantesimi definiti nella cartella 'enchants/' entrano
 * nel registro del server mentre viene composto, prima che il server parta.
 */
public final class CustomizerBootstrap implements PluginBootstrap {

    /** File d'esempio copiati nella cartella dati se non ci sono gia'. */
    private static final String[] BUNDLED_ENCHANTS = { "enchants/examples.yml" };

    @Override
    public void bootstrap(BootstrapContext context) {
        ComponentLogger logger = context.getLogger();
        File dataFolder = context.getDataDirectory().toFile();

        // A failed extraction is only logged, and parsing below still runs on whatever the folder
        // already holds.
        try {
            extractBundled(dataFolder);
        } catch (Exception e) {
            logger.warn("Non si riesce a preparare la cartella enchants/: {}", e.getMessage());
        }

        Problems problems = new Problems();
        Map<String, EnchantDefinition> definitions = EnchantParser.loadFolder(new File(dataFolder, "enchants"), problems);
        for (String issue : problems.all()) {
            logger.warn("enchants: {}", issue);
        }
        // With no definitions, no compose handler is registered and the licence key is never read.
        if (definitions.isEmpty()) {
            return;
        }

        Limits limits = limitsOf(dataFolder);
        // allowed counts accepted definitions and is passed to allowsAnotherEnchant before each
        // one. Once a definition is refused, allowed stops growing, so every later one is checked
        // against the same count. Which definitions end up in skipped therefore depends on the
        // iteration order of the map returned by loadFolder.
        int allowed = 0;
        List<String> skipped = new ArrayList<>();
        List<EnchantDefinition> accepted = new ArrayList<>();
        for (EnchantDefinition definition : definitions.values()) {
            if (!limits.allowsAnotherEnchant(allowed)) {
                skipped.add(definition.id());
                continue;
            }
            accepted.add(definition);
            allowed++;
        }
        // Read once here so the lambda below captures a plain boolean instead of the Limits
        // object.
        boolean table = limits.enchantingTable();

        // The handler does not run now but when the enchantment registry is composed. Each
        // definition gets its own try catching Throwable, so one bad entry cannot stop the rest.
        // ok counts only the definitions for which register returned true.
        context.getLifecycleManager().registerEventHandler(RegistryEvents.ENCHANTMENT.compose().newHandler(event -> {
            int ok = 0;
            for (EnchantDefinition definition : accepted) {
                try {
                    if (register(event, definition, table, logger)) {
                        ok++;
                    }
                } catch (Throwable t) {
                    logger.warn("L'incantesimo '{}' non e' stato registrato: {}", definition.id(), String.valueOf(t));
                }
            }
            logger.info("Incantesimi personalizzati: {} su {} registrati nel registro del server.", ok, accepted.size());
        }));

        // These messages are logged during bootstrap, before the compose handler has run.
        if (!table && !accepted.isEmpty()) {
            logger.info("Nella versione gratuita non escono dal tavolo ne' dai libri: si mettono a mano o si scrivono su un item, e funzionano lo stesso.");
        }
        if (!skipped.isEmpty()) {
            logger.info("Non registrati (la versione gratuita ne carica {}): {}. I file non sono stati toccati e tornano da soli con la chiave.",
                Limits.FREE.maxEnchants(), String.join(", ", skipped));
        }
    }

    /**
     * Returns false only when the supported items resolve to nothing. Exceptions from key building
     * or registration propagate to the handler's catch in bootstrap.
     */
    private static boolean register(RegistryComposeEvent<Enchantment, EnchantmentRegistryEntry.Builder> event,
                                    EnchantDefinition definition, boolean table, Logger logger) {
        TypedKey<Enchantment> key = TypedKey.create(RegistryKey.ENCHANTMENT,
            Key.key("shadowcustomizer", definition.id()));

        RegistryKeySet<ItemType> supported = itemSet(event, definition.supportedItems(), definition.id(), "item", logger);
        if (supported == null) {
            logger.warn("Incantesimo '{}': manca 'si-mette-su', quindi non si potrebbe mettere su niente e non lo registro. Scrivi un tag (#minecraft:swords) oppure l'elenco degli item.", definition.id());
            return false;
        }
        // An empty primary list means the supported set is reused. A list whose entries are all
        // blank makes itemSet return null, which also falls back to the supported set just below.
        RegistryKeySet<ItemType> primary = definition.primaryItems().isEmpty()
            ? supported
            : itemSet(event, definition.primaryItems(), definition.id(), "item-tavolo", logger);
        if (primary == null) {
            primary = supported;
        }

        // Effectively final copy needed by the lambda, because primary may be reassigned above.
        RegistryKeySet<ItemType> primaryItems = primary;
        event.registry().register(key, builder -> {
            // When the table flag is off, the weight is forced to 0 whatever the definition says.
            builder.description(name(definition))
                .supportedItems(supported)
                .primaryItems(primaryItems)
                .maxLevel(definition.maxLevel())
                .anvilCost(definition.anvilCost())
                .weight(table ? definition.weight() : 0)
                .minimumCost(EnchantmentRegistryEntry.EnchantmentCost.of(definition.minimumCost().base(), definition.minimumCost().perLevel()))
                .maximumCost(EnchantmentRegistryEntry.EnchantmentCost.of(definition.maximumCost().base(), definition.maximumCost().perLevel()))
                .activeSlots(slots(definition.activeSlots()));
            // exclusiveWith is set only for a non-empty list; an empty list leaves the builder's
            // default untouched.
            if (!definition.exclusiveWith().isEmpty()) {
                builder.exclusiveWith(enchantSet(definition.exclusiveWith()));
            }
        });
        return true;
    }

    /**
     * If MiniMessage parsing throws, the raw string becomes the description as plain text.
     */
    private static Component name(EnchantDefinition definition) {
        try {
            return MiniMessage.miniMessage().deserialize(definition.name());
        } catch (Exception e) {
            return Component.text(definition.name());
        }
    }

    /**
     * Each entry is trimmed and lowercased, and blank entries are skipped. A leading "#" marks a
     * tag; any other entry is an item key, defaulting to the minecraft namespace. The
     * LinkedHashSet drops duplicate items while keeping their order. Returns null when no usable
     * entry remains.
     */
    private static RegistryKeySet<ItemType> itemSet(
            RegistryComposeEvent<Enchantment, EnchantmentRegistryEntry.Builder> event,
            List<String> names, String enchantId, String field, Logger logger) {
        List<String> tags = new ArrayList<>();
        Set<TypedKey<ItemType>> singles = new LinkedHashSet<>();
        for (String raw : names) {
            String value = raw.trim().toLowerCase(Locale.ROOT);
            if (value.isEmpty()) {
                continue;
            }
            if (value.startsWith("#")) {
                tags.add(value.substring(1));
                continue;
            }
            singles.add(TypedKey.create(RegistryKey.ITEM, key(value, "minecraft")));
        }
        // With no tags, the result is an explicit key set of the listed items.
        if (tags.isEmpty()) {
            if (singles.isEmpty()) {
                return null;
            }
            return RegistrySet.keySet(RegistryKey.ITEM, new ArrayList<>(singles));
        }
        // Only the first tag is kept, and everything else is reported. Example:
        // ["#minecraft:swords", "#axes", "stick"] keeps minecraft:swords and warns that "#axes,
        // stick" are left out. Single items are shown by key value only, so "stick" rather than
        // "minecraft:stick".
        if (tags.size() > 1 || !singles.isEmpty()) {
            List<String> ignored = new ArrayList<>();
            for (int i = 1; i < tags.size(); i++) {
                ignored.add("#" + tags.get(i));
            }
            for (TypedKey<ItemType> single : singles) {
                ignored.add(single.key().value());
            }
            logger.warn("Incantesimo '{}', {}: tengo il tag #{} e lascio fuori {}. Un incantesimo puo' avere UN tag oppure un elenco di item, non i due insieme: quando si compongono gli incantesimi i tag sono ancora vuoti. Per unirli, scrivi gli item a uno a uno.",
                enchantId, field, tags.get(0), String.join(", ", ignored));
        }
        TagKey<ItemType> tag = TagKey.create(RegistryKey.ITEM, key(tags.get(0), "minecraft"));
        // getOrCreateTag yields a set bound to the tag itself rather than to its members, which
        // are still empty at this stage.
        return event.getOrCreateTag(tag);
    }

    /**
     * Uses the same normalisation as itemSet but does not remove duplicates. If every entry is
     * blank, the returned set is empty.
     */
    private static RegistryKeySet<Enchantment> enchantSet(List<String> names) {
        List<TypedKey<Enchantment>> keys = new ArrayList<>(names.size());
        for (String raw : names) {
            String value = raw.trim().toLowerCase(Locale.ROOT);
            if (value.isEmpty()) {
                continue;
            }
            keys.add(TypedKey.create(RegistryKey.ENCHANTMENT, key(value, "minecraft")));
        }
        return RegistrySet.keySet(RegistryKey.ENCHANTMENT, keys);
    }

    /**
     * Splits on the first colon: "swords" becomes minecraft:swords, and "foo:bar" becomes foo:bar.
     * Characters that Key.key rejects make it throw, and that exception reaches the compose
     * handler's catch.
     */
    private static Key key(String value, String fallbackNamespace) {
        int colon = value.indexOf(':');
        if (colon < 0) {
            return Key.key(fallbackNamespace, value);
        }
        return Key.key(value.substring(0, colon), value.substring(colon + 1));
    }

    /**
     * Unrecognised slot names are dropped silently. An empty result becomes MAINHAND, so every
     * entry has at least one active slot.
     */
    private static EquipmentSlotGroup[] slots(List<String> names) {
        List<EquipmentSlotGroup> out = new ArrayList<>(names.size());
        for (String raw : names) {
            EquipmentSlotGroup group = EquipmentSlotGroup.getByName(raw.trim().toLowerCase(Locale.ROOT));
            if (group != null) {
                out.add(group);
            }
        }
        if (out.isEmpty()) {
            out.add(EquipmentSlotGroup.MAINHAND);
        }
        return out.toArray(new EquipmentSlotGroup[0]);
    }

    /**
     * Legge la chiave direttamente dalla cartella dati. Fallisce piano: una
     * licenza non letta toglie la versione piena, non trascina il server giu.
     */
    private static Limits limitsOf(File dataFolder) {
        // Any failure while reading or verifying the key yields FREE.
        try {
            LicenseKey.Result key = LicenseKey.verify(LicenseService.readKeyFrom(dataFolder));
            if (!key.ok()) {
                return Limits.FREE;
            }
            License license = key.license();
            // A universal licence gives FULL without checking expiry; any other licence gives FULL
            // only while it has not expired.
            if (license.isUniversal()) {
                return Limits.FULL;
            }
            return license.isExpired() ? Limits.FREE : Limits.FULL;
        } catch (Throwable anything) {
            return Limits.FREE;
        }
    }

    /**
     * Existing files are never overwritten. A failed mkdirs or a missing resource skips that file
     * silently, while an I/O error propagates to bootstrap's catch and stops the remaining files.
     */
    private static void extractBundled(File dataFolder) throws Exception {
        for (String name : BUNDLED_ENCHANTS) {
            File target = new File(dataFolder, name);
            if (target.exists()) {
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                continue;
            }
            // The resource name doubles as the relative path under the data folder.
            try (InputStream in = CustomizerBootstrap.class.getClassLoader().getResourceAsStream(name)) {
                if (in == null) {
                    continue;
                }
                try (OutputStream out = Files.newOutputStream(target.toPath())) {
                    in.transferTo(out);
                }
            }
        }
    }
}
