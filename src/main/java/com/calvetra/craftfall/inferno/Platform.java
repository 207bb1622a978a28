package com.calvetra.craftfall.inferno;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A platform in the Inferno. They don't last: once its crumble starts it
 * cracks, and {@link #WARN_TICKS} later it gives way to lava.
 */
public class Platform {

    public static final int RADIUS = 9;
    public static final int WARN_TICKS = 100;
    public static final int THICKNESS = 4;

    private final int centreX;
    private final int centreZ;

    private int crumbleAt = -1;     // game tick it gives way; -1 while steady
    private boolean warned = false; // has it been cracked yet
    private boolean gone = false;

    public Platform(int centreX, int centreZ) {
        this.centreX = centreX;
        this.centreZ = centreZ;
    }

    public int x() { return centreX; }
    public int z() { return centreZ; }

    public boolean gone() {
        return gone;
    }

    /** Lays the full sheet of polished blackstone. */
    public void place(ServerLevel level) {
        paint(level, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
    }

    /** Minimum centre-to-centre distance between two platforms. */
    public static int minimumSeparation() {
        return RADIUS + 13;                  // 22 = 9 + 13. Centre-to-centre.
    }

    /** Whether a candidate centre lies within the minimum separation on both axes. */
    public boolean tooCloseTo(int x, int z) {
        int need = minimumSeparation();
        // Both axes must be within 22 for a candidate to count as too close. A candidate 30 blocks
        // off on x but level on z is accepted.
        return Math.abs(x - centreX) < need && Math.abs(z - centreZ) < need;
    }

    /** Starts the countdown; it gives way {@link #WARN_TICKS} after {@code now}. */
    public void beginCrumble(ServerLevel level, int now) {
        if (crumbleAt >= 0) {
            return; // already going; don't shorten someone else's warning
        }
        crumbleAt = now + WARN_TICKS;
    }

    public boolean crumbling() {
        return crumbleAt >= 0 && !gone;
    }

    /** Called every tick while it stands. Cracks it, then removes it when it's time. */
    public void tick(ServerLevel level, int now) {
        // A steady or removed platform does nothing.
        if (gone || crumbleAt < 0) {
            return;
        }
        // The cracked surface is painted once, on the first tick after the countdown starts, not
        // in beginCrumble.
        if (!warned) {
            warned = true;
            paint(level, Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        if (now >= crumbleAt) {
            remove(level);
        }
    }

    public void remove(ServerLevel level) {
        if (gone) {
            return;
        }
        // Set before painting, so a second remove call is a no-op.
        gone = true;
        paint(level, Blocks.AIR.defaultBlockState());
    }

    /** Whether a point lies within the platform's square footprint. */
    public boolean covers(double x, double z) {
        // Reaches 9 blocks each way from the centre block to the outer faces of its edge blocks,
        // e.g. x from centreX - 9 to centreX + 10.
        return Math.abs(x - (centreX + 0.5)) <= RADIUS + 0.5
                && Math.abs(z - (centreZ + 0.5)) <= RADIUS + 0.5;
    }

    private void paint(ServerLevel level, BlockState state) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Worked: a cell is skipped when |dx| + |dz| > 13, so (9, 5) is cut while (9, 4)
                // is laid.
                if (Math.abs(dx) + Math.abs(dz) > RADIUS + 4) {
                    continue; // corners cut off
                }
                // The top surface is always at y = 40. The layers beneath run down to y = 37,
                // since THICKNESS is 4.
                p.set(centreX + dx, 40, centreZ + dz);
                level.setBlock(p, state, Block.UPDATE_ALL);

                // the layers below: blackstone while it stands, lava once it is gone
                for (int dy = 1; dy < THICKNESS; dy++) {
                    p.set(centreX + dx, 40 - dy, centreZ + dz);
                    // Any non-air state, cracked included, keeps blackstone beneath.
                    level.setBlock(p, state.isAir() ? Blocks.LAVA.defaultBlockState()
                            : Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }
}
