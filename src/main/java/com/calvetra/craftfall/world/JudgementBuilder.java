package com.calvetra.craftfall.world;

import com.calvetra.craftfall.registry.CFBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/** A flat quartz arena with walls, pillars and an exit teleporter. */
public class JudgementBuilder {
    /**
     * Shared by all instances and every build call. buildArena sets it before building.
     */
    private static int originX = 0; // x offset of the arena
    public static void setOrigin(int x) { originX = x; }
    private static final int FLAG = 50;

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Chunks are left untouched; the arena is built by buildArena.
    }

    /**
     * minX/minZ are arena-local. Only cells with |x| and |z| up to 30 are written, shifted by
     * originX on x only.
     */
    private void build(ServerLevel level, int minX, int minZ) {
        int half = 30, floor = 40, wall = 22;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            int wx = minX + x, wz = minZ + z;
            if (Math.abs(wx) > half || Math.abs(wz) > half) continue;
            // Bedrock under a checkered quartz floor.
            p.set(originX + wx, floor - 1, wz); level.setBlock(p, Blocks.BEDROCK.defaultBlockState(), FLAG);
            // The shift by 2 groups cells into 4x4 tiles. Negative sums give -1, not 1, and still
            // land on the other block.
            boolean check = ((wx >> 2) + (wz >> 2)) % 2 == 0;
            p.set(originX + wx, floor, wz); level.setBlock(p, check ? Blocks.QUARTZ_BLOCK.defaultBlockState() : Blocks.SMOOTH_QUARTZ.defaultBlockState(), FLAG);
            // Tall walls along the edge.
            boolean edge = Math.abs(wx) >= half - 1 || Math.abs(wz) >= half - 1;
            if (edge) for (int h = 1; h <= wall; h++) {
                p.set(originX + wx, floor + h, wz);
                // Courses 6, 12 and 18 are chiselled.
                level.setBlock(p, (h % 6 == 0) ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_BRICKS.defaultBlockState(), FLAG);
            }
            // Sea lanterns on top of the walls.
            boolean roof = Math.abs(wx) >= half - 1 || Math.abs(wz) >= half - 1;
            if (roof) {
                p.set(originX + wx, floor + wall + 1, wz);
                level.setBlock(p, Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
            }
            // A ring of low quartz pillars.
            if ((Math.abs(wx) == half - 6 || Math.abs(wz) == half - 6) && wx % 8 == 0 && wz % 8 == 0) {
                for (int h = 1; h <= 10; h++) {
                    p.set(originX + wx, floor + h, wz);
                    level.setBlock(p, Blocks.QUARTZ_PILLAR.defaultBlockState(), FLAG);
                }
                p.set(originX + wx, floor + 11, wz);
                level.setBlock(p, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState(), FLAG);
            }
        }
    }

    private void exitPad(ServerLevel level, int minX, int minZ) {
        int floor = 40;
        // Exit pad with the hub teleporter.
        int z = 25;
        for (int x = -2; x <= 2; x++) for (int zz = -2; zz <= 2; zz++) {
            level.setBlock(new BlockPos(originX + x, floor, z + zz), Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
        }
        level.setBlock(new BlockPos(originX, floor + 1, z), CFBlocks.HUB_TELEPORTER.get().defaultBlockState(), FLAG);
    }

    public static void buildArena(ServerLevel level, int origin) {
        setOrigin(origin);
        // Idempotence check: if the floor center is already built, this is a re-entry.
        if (!level.getBlockState(new BlockPos(origin, 40, 0)).isAir()) return;
        JudgementBuilder b = new JudgementBuilder();
        int half = 30;
        // Cover the whole arena in 16x16 sections.
        for (int cx = -half - 16; cx <= half + 16; cx += 16) for (int cz = -half - 16; cz <= half + 16; cz += 16) b.build(level, cx, cz);
        // Runs after the floor so the pad replaces floor tiles near z 25. Its minX/minZ arguments
        // are not read.
        b.exitPad(level, -half - 16, -half - 16);
    }
}
