package com.calvetra.craftfall.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Carves the Hub's hall (floor, walls and pillars) as its chunks load.
 */
public class HubBuilder {

    /** Send to clients, skip neighbour shape updates and drops. */
    private static final int FLAG = 2 | 16 | 32;

    /**
     * The hall spans x -9..9 and z -44..44, with a quartz apron two blocks beyond each side.
     */
    private static final int HALF = CFWorld.HUB_WIDE;
    private static final int PILLAR_EVERY = 7;

    /**
     * Carves each loading Hub chunk that overlaps the hall, unless it is
     * already built and current.
     */
    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(CFWorld.HUB)) return;
        int minX = event.getChunk().getPos().getMinBlockX();
        int minZ = event.getChunk().getPos().getMinBlockZ();
        int halfZ = CFWorld.HUB_HALF;
        // Skips chunks that lie entirely outside the apron.
        if (minX > HALF + 2 || minX + 15 < -HALF - 2 || minZ > halfZ + 2 || minZ + 15 < -halfZ - 2) return;

        // Probe the hall floor at the point of this chunk nearest the (-x, -z) corner.
        int cx = Math.min(minX + 15, Math.max(minX, -HALF));
        int cz = Math.min(minZ + 15, Math.max(minZ, -halfZ));
        // Carves when the probed floor is air, or when this chunk's recorded carve is stale.
        if (!level.getBlockState(new BlockPos(cx, CFWorld.HUB_FLOOR, cz)).isAir()
            && !DimensionVersion.stale(level, minX, minZ)) return;
        // If the guard refuses, this chunk is left uncarved until it loads again.
        if (!com.calvetra.craftfall.world.CarveGuard.begin()) return;
        try {
            carve(level, minX, minZ);
            // Marked only after the carve completes, so a carve that throws is not recorded.
            DimensionVersion.markCarved(level, minX, minZ);
            // Gates and rooms are built afterwards, not inside the chunk event.
            com.calvetra.craftfall.world.CarveGuard.later(() -> {
                com.calvetra.craftfall.world.HubGates.build(level);
                com.calvetra.craftfall.world.HubRooms.build(level);
            });
        } finally {
            com.calvetra.craftfall.world.CarveGuard.end();
        }
    }

    private void carve(ServerLevel level, int minX, int minZ) {
        // The hall's half-sizes and the floor height.
        final int top = CFWorld.HUB_FLOOR;
        int halfX = HALF;
        int halfZ = CFWorld.HUB_HALF;
        post(level, minX, minZ, halfX, halfZ, top);
    }

    private void post(ServerLevel level, int minX, int minZ, int halfX, int halfZ, final int top) {

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                if (Math.abs(x) > halfX + 2 || Math.abs(z) > halfZ + 2) continue;
                // Just outside the walls: a quartz apron below floor level.
                if (Math.abs(z) > halfZ || Math.abs(x) > halfX) {
                    p.set(x, top - 1, z);
                    level.setBlock(p, Blocks.QUARTZ_BLOCK.defaultBlockState(), FLAG);
                    continue;
                }
                boolean wall = Math.abs(z) == halfZ || Math.abs(x) == halfX;
                // Rails run along x = 0 and z = 0.
                boolean rail = x == 0 || z == 0;
                p.set(x, top - 1, z);
                level.setBlock(p, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
                p.set(x, top, z);
                // Deepslate floor with quartz strips along the rim and the axes.
                level.setBlock(p, wall || rail ? Blocks.SMOOTH_QUARTZ.defaultBlockState()
                    : Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
                // Clear the space above the floor.
                for (int h = 1; h <= 17; h++) {
                    p.set(x, top + h, z);
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), FLAG);
                }
                // The wall takes precedence, but pillars at |x| = 7 never lie on it while HALF is
                // 9.
                if (wall) {
                    wall(level, p, x, z, top);
                } else if (isPillar(x, z)) {
                    pillar(level, p, x, z, top);
                }
            }
        }
    }

    /** Pillars stand at |x| == 7, every seventh block along z, up to |z| == 40. */
    private boolean isPillar(int x, int z) {
        // Pillars stand at z = 0, ±7 and so on up to ±35; 42 is past the 40 limit. That makes 11
        // per side.
        if (Math.abs(x) != PILLAR_EVERY) return false;
        if (Math.abs(z) > 40) return false;
        return Math.abs(z) % PILLAR_EVERY == 0;
    }

    private void pillar(ServerLevel level, BlockPos.MutableBlockPos p, int x, int z, int top) {
        // The shaft runs from 65 to 78 with chiseled ends, and a lantern sits at 79.
        int shaftTop = top + 14;
        for (int h = 1; h <= shaftTop - top; h++) {
            p.set(x, top + h, z);
            level.setBlock(p, h == 1 || h == shaftTop - top ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState(), FLAG);
        }
        p.set(x, shaftTop + 1, z);
        level.setBlock(p, Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
    }

    /** Quartz rim wall with two chiseled bands. */
    private void wall(ServerLevel level, BlockPos.MutableBlockPos p, int x, int z, int top) {
        // The wall runs from 65 to 80, with bands at 68 and 78.
        for (int h = 1; h <= 16; h++) {
            p.set(x, top + h, z);
            boolean band = h == 4 || h == 14;
            level.setBlock(p, band ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_BLOCK.defaultBlockState(), FLAG);
        }
    }

    /**
     * Where players arrive in the Hub.
     */
    public static double[] arrival() {
        // The centre of block (0, 40), standing on the floor at 64, four blocks inside the z = 44
        // wall.
        return new double[]{0.5, 65.0, 40.5};
    }
}
