/*
 * Immutable snapshot of one custom enchantment, including whether it is registered.
 */
package net.lorletix.customizer.api;

public record CustomEnchantInfo(String id, String name, String description,
                                int maxLevel, boolean inTable, boolean registered) {}
