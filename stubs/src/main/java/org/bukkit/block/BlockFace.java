// Stand-in for org.bukkit.block.BlockFace (no registry serves Paper).
package org.bukkit.block;

/** A side of a block. */
public enum BlockFace { UP }
