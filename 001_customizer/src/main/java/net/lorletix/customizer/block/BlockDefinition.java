package net.lorletix.customizer.block;

/**
 * Un blocco personalizzato: un blocco nota in uno stato tutto suo.
 *
 * @param id     nome interno
 * @param source il file da cui viene
 * @param name   nome mostrato (MiniMessage), o {@code null}
 * @param itemId l'item personalizzato che lo piazza ({@code places-block}), o {@code null}
 * @param pinned lo stato fissato a mano con {@code stato:}, o -1 per il primo libero
 */
public record BlockDefinition(String id, String source, String name, String itemId, int pinned) {
}
