package net.lorletix.customizer.core.diag;

import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Errori imprevisti: lo stack trace va nel log una volta sola, sotto un codice
 * breve che il giocatore vede e può riferire allo staff.
 */
public final class ErrorReporter {

    private final Logger log;

    public ErrorReporter(Logger log) {
        this.log = log;
    }

    /** Scrive l'errore nel log e restituisce il suo codice. */
    public String report(Exception error, String where) {
        String id = Integer.toString(ThreadLocalRandom.current().nextInt(36 * 36 * 36, 36 * 36 * 36 * 36), 36);
        log.log(Level.SEVERE, "Errore interno " + id + " in " + where + ": " + error, error);
        return id;
    }
}
