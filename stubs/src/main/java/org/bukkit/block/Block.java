// Stand-in for org.bukkit.block.Block (no registry serves Paper).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** The block at one position of a world; its state lives in the world. */
public final class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockData getBlockData() {
        return world.blockDataAt(x, y, z);
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setBlockData(BlockData data) {
        world.setBlockDataAt(x, y, z, data);
    }

    /**
     * applyPhysics is ignored and no neighbours are ever updated, unlike Bukkit, which updates
     * them when it is true.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        setBlockData(data);
    }

    public void setType(Material type) {
        setBlockData(type.createBlockData());
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
