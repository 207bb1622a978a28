// Stand-in for Minecraft: a level's square world border (centre and size); not the real game.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/**
 * Stores a square border's centre and size and tests positions against them. Unlike Minecraft,
 * setCenter and setSize here only store values, with no listeners told and no size change over
 * time.
 */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.999997E7;

    public double getCenterX() { return centerX; }

    public double getCenterZ() { return centerZ; }

    public double getSize() { return size; }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(double x, double z) {
        double half = size / 2;
        return x >= centerX - half && x < centerX + half && z >= centerZ - half && z < centerZ + half;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ());
    }
}
