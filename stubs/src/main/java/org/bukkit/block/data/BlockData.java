// Stand-in for org.bukkit.block.data.BlockData (no registry serves Paper).
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block state, kept in its string form, e.g. {@code minecraft:note_block[instrument=harp,note=3,powered=false]}. */
public final class BlockData {

    private final String data;

    public BlockData(String data) {
        this.data = data;
    }

    public String getAsString() {
        return data;
    }

    public Material getMaterial() {
        int bracket = data.indexOf('[');
        return Material.matchMaterial(bracket < 0 ? data : data.substring(0, bracket));
    }
}
