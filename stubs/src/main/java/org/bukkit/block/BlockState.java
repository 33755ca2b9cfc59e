// Stand-in for org.bukkit.block.BlockState (no registry serves Paper).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** What a block was when the snapshot was taken. */
public final class BlockState {

    private final Block block;
    private final BlockData data;

    public BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    public Block getBlock() {
        return block;
    }

    public BlockData getBlockData() {
        return data;
    }

    public Material getType() {
        return data.getMaterial();
    }
}
