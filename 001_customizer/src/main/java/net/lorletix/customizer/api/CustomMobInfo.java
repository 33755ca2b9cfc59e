/*
 * Immutable mob snapshot; abilities is the sum of the base list and every phase's list.
 */
package net.lorletix.customizer.api;

public record CustomMobInfo(String id, String name, String type, double health,
                            boolean boss, int abilities, int phases) {}
