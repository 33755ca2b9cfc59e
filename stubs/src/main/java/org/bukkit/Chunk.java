// Stand-in for org.bukkit.Chunk (no registry serves Paper).
package org.bukkit;

/** A 16x16 column of a world; only a parameter type of the entities-load event here. */
public interface Chunk {
}
