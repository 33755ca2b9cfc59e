package net.lorletix.customizer.block;

/**
 * L'ordine fisso di tutti gli stati del blocco nota, strumento per nota.
 *
 * <p>La stessa classe sta nei due plugin: ShadowCustomizer assegna gli stati ai blocchi,
 * ShadowCustomizerModels li scrive nel {@code note_block.json}, e lo stato numero N e' lo stesso
 * blocco nota in tutti e due.
 *
 * <p>Si va nota per nota e, dentro la nota, strumento per strumento. La nota 0 viene per ultima:
 * e' quella con cui nasce ogni blocco nota messo da un giocatore, e cosi' i primi stati assegnati
 * non si vedono addosso ai blocchi nota di tutti. Acceso o spento non cambia lo stato: ogni stato
 * ha le due varianti.
 */
public final class NoteBlockStates {

    /** Gli strumenti, nell'ordine di Minecraft. */
    private static final String[] INSTRUMENTS = {
            "harp", "basedrum", "snare", "hat", "bass", "flute", "bell", "guitar", "chime",
            "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling",
            "zombie", "skeleton", "creeper", "dragon", "wither_skeleton", "piglin", "custom_head"
    };

    private static final int NOTES = 25;

    /** Quanti stati ci sono. */
    public static final int TOTAL = INSTRUMENTS.length * NOTES;

    private NoteBlockStates() {
    }

    /** Il tasto dello stato nel {@code note_block.json}: {@code instrument=harp,note=1,powered=false}. */
    public static String variantKey(int index, boolean powered) {
        int note = (index / INSTRUMENTS.length + 1) % NOTES;
        return "instrument=" + INSTRUMENTS[index % INSTRUMENTS.length] + ",note=" + note + ",powered=" + powered;
    }
}
