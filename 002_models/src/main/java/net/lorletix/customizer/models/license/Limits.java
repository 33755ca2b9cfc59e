package net.lorletix.customizer.models.license;

/** Quanti modelli si caricano e quali funzioni si aprono, per versione. */
public record Limits(
        int maxModels,
        boolean merge,
        boolean builtInServer,
        boolean autoSend) {

    /**
     * Versione gratuita: tanti modelli quanti item e blocchi carica ShadowCustomizer gratuito
     * (20 + 5), quindi anche tutti gli esempi inclusi; fusione, server integrato e consegna
     * automatica spenti.
     */
    public static final Limits FREE = new Limits(25, false, false, false);

    /** Versione completa: nessun tetto. */
    public static final Limits FULL = new Limits(Integer.MAX_VALUE, true, true, true);

    public boolean allowsAnotherModel(int loadedSoFar) {
        return loadedSoFar < maxModels;
    }
}
