package net.lorletix.customizer.license;

/** Quanto contenuto si carica e quali funzioni si aprono, per versione. */
public record Limits(
        int maxItems,
        int maxMobs,
        int maxEnchants,
        int maxBlocks,
        int maxRecipes,
        boolean bosses,
        boolean enchantingTable,
        boolean mysql) {

    /** Versione gratuita: tetti piccoli, che contengono comunque tutti gli esempi inclusi. */
    public static final Limits FREE = new Limits(20, 5, 5, 5, 10, false, false, false);

    /** Versione completa: nessun tetto. */
    public static final Limits FULL = new Limits(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
            Integer.MAX_VALUE, Integer.MAX_VALUE, true, true, true);

    public boolean allowsAnotherItem(int loadedSoFar) {
        return loadedSoFar < maxItems;
    }

    public boolean allowsAnotherMob(int loadedSoFar) {
        return loadedSoFar < maxMobs;
    }

    public boolean allowsAnotherEnchant(int loadedSoFar) {
        return loadedSoFar < maxEnchants;
    }

    public boolean allowsAnotherBlock(int loadedSoFar) {
        return loadedSoFar < maxBlocks;
    }

    public boolean allowsAnotherRecipe(int loadedSoFar) {
        return loadedSoFar < maxRecipes;
    }
}
