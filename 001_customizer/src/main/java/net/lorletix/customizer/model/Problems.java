package net.lorletix.customizer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Accumula i problemi di lettura di un file, con il percorso dentro al file.
 *
 * <p>E' un tipo a parte invece di tenere una {@code List<String>} e costruire
 * i messaggi a mano dovunque: le viste create con {@link #in(String)}
 * scrivono tutte nello stesso accumulatore, ciascuna col suo prefisso.
 */
public final class Problems {

    private final String context;
    private final List<String> lines;

    public Problems() {
        this("", new ArrayList<>());
    }

    private Problems(String context, List<String> lines) {
        this.context = context;
        this.lines = lines;
    }

    /** Una vista sullo stesso accumulatore con un prefisso in piu'. */
    public Problems in(String child) {
        if (child == null || child.isBlank()) {
            return this;
        }
        return new Problems(context.isEmpty() ? child : context + " -> " + child, lines);
    }

    public void add(String message) {
        lines.add(context.isEmpty() ? message : context + ": " + message);
    }

    /**
     * Segnala un valore sbagliato dicendo sia la strada sia cosa ci si
     * aspettava: {@code spawner.mobs = zombi  (atteso: un mob conosciuto)}.
     */
    public void bad(String path, Object found, String expected) {
        add(path + " = " + found + "  (atteso: " + expected + ")");
    }

    /** Una vista compatibile con chi chiede solo il messaggio grezzo. */
    public Consumer<String> sink() {
        return this::add;
    }

    public List<String> all() {
        return Collections.unmodifiableList(lines);
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public int size() {
        return lines.size();
    }

    public void clear() {
        lines.clear();
    }

    @Override
    public String toString() {
        return String.join("\n", lines);
    }
}
