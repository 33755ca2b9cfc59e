// Stand-in for org.bukkit.block.BlockState (no registry serves Paper).
package org.bukkit.block;

/** What a block was when the snapshot was taken; only a parameter type of the block-place event here. */
public interface BlockState {
}
