/*
 * Immutable snapshot of one custom block's id, name, state and item id.
 */
package net.lorletix.customizer.api;

public record CustomBlockInfo(String id, String name, int state, String itemId) {}
