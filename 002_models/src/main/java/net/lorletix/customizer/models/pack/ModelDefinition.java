package net.lorletix.customizer.models.pack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Un modello da scrivere nel pacchetto.
 *
 * <p>Può avere una texture, da cui viene generato il JSON, oppure avere il suo JSON già fatto.
 *
 * @param file se c'è, questo file viene copiato così com'è in {@code models/item/<id>.json}
 *             e non viene generato nessun JSON dalla texture.
 */
public record ModelDefinition(String id, String source, Kind kind, String texture, String parent, String file, Map<String, String> textures) {

    public enum Kind {
        ITEM, BLOCK;

        public static Kind of(String raw) {
            if (raw == null) return ITEM;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "block" -> BLOCK;
                default -> ITEM;
            };
        }
    }

    public ModelDefinition {
        textures = Map.copyOf(textures);
    }

    public boolean usesFile() {
        return file != null && !file.isBlank();
    }

    public boolean hasTexture() {
        return texture != null && !texture.isBlank();
    }

    public static ModelDefinition parse(String id, ConfigurationSection section, String source) {
        Kind kind = Kind.of(first(section, "type"));
        String texture = first(section, "texture", "textures");
        String parent = first(section, "parent");
        String file = first(section, "file", "json");

        Map<String, String> extra = new LinkedHashMap<>();
        ConfigurationSection node = section.getConfigurationSection("extra-textures");
        if (node != null) {
            for (String key : node.getKeys(false)) {
                String value = node.getString(key);
                if (value != null && !value.isBlank()) extra.put(key, value.trim());
            }
        }

        if (parent == null || parent.isBlank()) {
            parent = kind == Kind.BLOCK ? "block/cube_all" : "item/generated";
        }

        return new ModelDefinition(id.toLowerCase(Locale.ROOT), source, kind, texture, parent, file, extra);
    }

    private static String first(ConfigurationSection section, String... paths) {
        for (String path : paths) {
            String value = section.getString(path);
            if (value != null && !value.isBlank()) return value.trim();
        }
        return null;
    }

    /** Il JSON generato del modello; null se il modello usa un file suo. */
    public Map<String, Object> modelJson(String namespace) {
        if (usesFile()) return null;

        Map<String, Object> json = Json.object();
        json.put("parent", parent.indexOf(':') >= 0 ? parent : "minecraft:" + parent);

        Map<String, Object> textureMap = Json.object();
        if (hasTexture()) {
            String key = kind == Kind.BLOCK ? "all" : "layer0";
            textureMap.put(key, qualify(texture, namespace));
        }
        for (Map.Entry<String, String> entry : textures.entrySet()) {
            textureMap.put(entry.getKey(), qualify(entry.getValue(), namespace));
        }
        if (!textureMap.isEmpty()) json.put("textures", textureMap);
        return json;
    }

    /**
     * La scheda in {@code items/}: dice quale modello usare per l'oggetto.
     */
    public Map<String, Object> itemDefinitionJson(String namespace) {
        Map<String, Object> model = Json.object();
        model.put("type", "minecraft:model");
        model.put("model", namespace + ":item/" + id);

        Map<String, Object> json = Json.object();
        json.put("model", model);
        return json;
    }

    private static String qualify(String path, String namespace) {
        if (path.indexOf(':') >= 0) return path;
        return namespace + ":" + path;
    }

    /** Dove va scritto il JSON del modello dentro al pacchetto. */
    public String modelPath(String namespace) {
        return "assets/" + namespace + "/models/item/" + id + ".json";
    }

    /** Dove va scritta la scheda {@code assets/<ns>/items/}. */
    public String definitionPath(String namespace) {
        return "assets/" + namespace + "/items/" + id + ".json";
    }

    /** Percorso della texture che questo modello si aspetta di trovare. */
    public String texturePath(String namespace) {
        String name = hasTexture() ? texture : "item/" + id;
        int colon = name.indexOf(':');
        if (colon >= 0) name = name.substring(colon + 1);
        return "assets/" + namespace + "/textures/" + name + ".png";
    }

    /**
     * Avvisi sulla definizione: texture mancante o percorsi che escono dalla loro cartella.
     */
    public List<String> problems() {
        List<String> out = new ArrayList<>();
        if (!usesFile() && !hasTexture()) {
            out.add(id + " (" + source + "): non ha ne' 'texture' ne' 'file'. Il modello viene scritto lo stesso ma senza texture si vede viola e nero.");
        }
        if (hasTexture() && !safePath(texture)) {
            out.add(id + " (" + source + "): 'texture' esce dalla cartella del pacchetto. Usa un percorso come 'item/nome', senza '..' e senza barra iniziale.");
        }
        if (usesFile() && !safePath(file)) {
            out.add(id + " (" + source + "): 'file' esce dalla cartella model-files/. Usa solo il nome del file, senza '..' e senza barra iniziale.");
        }
        return out;
    }

    /**
     * Un percorso che non esce dal suo posto: niente percorsi assoluti, niente ':' e
     * nessun segmento '..'.
     */
    public static boolean safePath(String raw) {
        if (raw == null || raw.isBlank()) return false;
        String path = raw.trim();

        // Percorsi assoluti, disco, protocollo: sono usciti con un passo solo.
        if (path.startsWith("/") || path.startsWith("\\") || path.contains(":")) return false;

        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) return false;
        }
        return true;
    }

    public boolean safe() {
        if (usesFile()) return safePath(file);
        return !hasTexture() || safePath(texture);
    }
}
