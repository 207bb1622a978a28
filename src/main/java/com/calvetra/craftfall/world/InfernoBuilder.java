package com.calvetra.craftfall.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public class InfernoBuilder {

    private static final int FLAG = 50;

    /** the lake bed sits at LAKE_Y, the lava fills up to just under RIM_Y, and
     *  the arena spans RIM_HALF blocks each way from its centre */
    private static final int LAKE_Y   = 34;
    /**
     * Lava fills RIM_Y-5..RIM_Y-1, which is 35..39, so the bed at 34 sits directly beneath it.
     * LAKE_Y and RIM_Y must move together.
     */
    private static final int RIM_Y    = 40;
    private static final int RIM_HALF = 62;

    /** Builds one arena: a lava lake inside a blackstone rim, with a brick wall
     *  around it and air above. */
    public static void buildArena(ServerLevel level, int originX) {
        int half = RIM_HALF;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Only x is offset by originX. z is absolute, so every arena is centred on z = 0.
        for (int lx = -half; lx <= half; lx++) {
            for (int z = -half; z <= half; z++) {
                int x = originX + lx;
                // The outer two rings, |l| ≥ 61, hold blackstone instead of lava and carry the
                // wall.
                boolean edge = Math.abs(lx) >= half - 1 || Math.abs(z) >= half - 1;

                /* the lake bed, and five layers of lava above it (blackstone at the edge) */
                p.set(x, LAKE_Y, z);
                level.setBlock(p, Blocks.BLACKSTONE.defaultBlockState(), FLAG);
                for (int d = 1; d <= 5; d++) {
                    p.set(x, RIM_Y - d, z);
                    level.setBlock(p, edge ? Blocks.BLACKSTONE.defaultBlockState()
                            : Blocks.LAVA.defaultBlockState(), FLAG);
                }

                /* the wall along the edge, air everywhere else above the lake */
                for (int h = 0; h <= 26; h++) {
                    p.set(x, RIM_Y + h, z);
                    // The wall reaches RIM_Y + 25 = 65. y 66 stays air, even above the wall.
                    level.setBlock(p, edge && h <= 25
                            ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                            : Blocks.AIR.defaultBlockState(), FLAG);
                }
            }
        }

        /* shroomlights set into the wall every 6 blocks */
        for (int lx = -half; lx <= half; lx += 6) {
            for (int z = -half; z <= half; z += 6) {
                if (Math.abs(lx) >= half - 1 || Math.abs(z) >= half - 1) {
                    p.set(originX + lx, 62, z);
                    level.setBlock(p, Blocks.SHROOMLIGHT.defaultBlockState(), FLAG);
                    p.set(originX - lx, 62, -z);
                    level.setBlock(p, Blocks.SHROOMLIGHT.defaultBlockState(), FLAG);
                }
            }
        }
    }

    /** true for columns well inside the lake */
    public static boolean insideLake(int localX, int localZ) {
        // Lava spans |l| ≤ 60; this test keeps a 4-column margin inside it, |l| ≤ 56. localZ is
        // the absolute z used by buildArena.
        return Math.abs(localX) <= RIM_HALF - 6 && Math.abs(localZ) <= RIM_HALF - 6;
    }
}
