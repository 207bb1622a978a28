package com.calvetra.craftfall.world;

import com.calvetra.craftfall.registry.CFBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Builds The Mine ({@link CFWorld#MINE}): a region of rock within ±110
 * blocks of the origin, between a bedrock floor at y 12 and a bedrock roof
 * at y 80, walled in with bedrock at the outer edge.
 *
 * Built chunk by chunk on load and stamped into {@link DimensionVersion}
 * once carved, so a chunk is only rebuilt while it is still air or stale.
 *
 * Rock pillars rise from the floor, ore nodes are scattered on the floor
 * and on the pillars' skin, and the chunk holding the origin also gets a
 * landing pad with a hub teleporter.
 */
public class MineBuilder {

    /**
     * Update flags for every setBlock here: 2 sends the change to clients, 16 skips neighbour
     * shape updates, 32 suppresses drops. Flag 1 is left out, so no neighbour block updates fire.
     */
    private static final int FLAG = 2 | 16 | 32;

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(CFWorld.MINE)) return;
        if (!(event.getChunk() instanceof LevelChunk)) return;

        ChunkPos cp = event.getChunk().getPos();
        int minX = cp.getMinBlockX(), minZ = cp.getMinBlockZ();
        // Chunks wholly outside the ±110 square are left alone. minX + 15 is the chunk's last
        // block column.
        if (minX > 110 || minX + 15 < -110 || minZ > 110 || minZ + 15 < -110) return;
        // skip only when already carved and current.
        // sample at the clamped in-region corner, not the (often out-of-region)
        // chunk min, or overhanging edge chunks get seen as air forever.
        int px = Math.max(minX, -110), pz = Math.max(minZ, -110);
        // y 12 is the bedrock floor, so a solid block there means this chunk was carved before. It
        // is rebuilt anyway when DimensionVersion reports it stale. Example: a chunk at minX -112
        // samples x -110, its first in-region column.
        if (!level.getBlockState(new net.minecraft.core.BlockPos(px, 12, pz)).isAir()
                && !DimensionVersion.stale(level, minX, minZ)) return;

        // Seeded from the chunk position, so each carve of the same chunk starts from the same
        // random sequence.
        RandomSource rand = RandomSource.create(cp.toLong() ^ 0x5EEDL);
        // While the guard is held elsewhere, nothing is built and nothing is stamped.
        if (!CarveGuard.begin()) return; // another carve is in progress
        try {
            // The steps share one random source, so reordering them or adding a draw shifts every
            // later layout in the chunk.
            shell(level, minX, minZ, rand);
            columns(level, minX, minZ, rand);
            floorOres(level, minX, minZ, rand);
            // Every chunk the pad overlaps redraws it after its carve. The pad spans -4..4 on
            // both axes, so it also writes into three neighbouring chunks.
            if (4 >= minX && -4 <= minX + 15
                    && 4 >= minZ && -4 <= minZ + 15) {
                CarveGuard.later(() -> returnPad(level));
            }
            // Stamped only after every step returns. If one throws, the chunk stays unmarked and
            // the finally block still releases the guard.
            DimensionVersion.markCarved(level, minX, minZ);
        } finally {
            CarveGuard.end();
        }
    }

    /** Bedrock floor and roof with uneven rock on both, plus the bedrock edge wall. */
    private void shell(ServerLevel level, int minX, int minZ, RandomSource rand) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            int x = minX + lx, z = minZ + lz;
            if (!CFWorld.insideMine(x, z)) continue;
            // bedrock floor
            p.set(x, 12, z);
            level.setBlock(p, Blocks.BEDROCK.defaultBlockState(), FLAG);
            // uneven floor: 1-3 blocks of rock on top of the bedrock
            int rise = 1 + rand.nextInt(3);
            for (int y = 12 + 1; y <= 12 + rise; y++) {
                p.set(x, y, z);
                level.setBlock(p, y < 30 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState(), FLAG);
            }
            // bedrock roof
            p.set(x, 80, z);
            level.setBlock(p, Blocks.BEDROCK.defaultBlockState(), FLAG);
            // 1-3 blocks of deepslate hanging under the roof
            int drop = 1 + rand.nextInt(3);
            for (int y = 80 - drop; y < 80; y++) {
                p.set(x, y, z);
                level.setBlock(p, Blocks.DEEPSLATE.defaultBlockState(), FLAG);
            }
            // solid bedrock wall along the outer edge
            if (Math.abs(x) >= 109 || Math.abs(z) >= 109) {
                for (int y = 12; y <= 80; y++) { p.set(x, y, z); level.setBlock(p, Blocks.BEDROCK.defaultBlockState(), FLAG); }
            }
        }
    }

    /** Raise scattered rock pillars so there's climbing room. */
    private void columns(ServerLevel level, int minX, int minZ, RandomSource rand) {
        int pillars = 2 + rand.nextInt(3); // 2-4 columns per chunk
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int c = 0; c < pillars; c++) {
            // Centre offsets 3..12 with a radius of at most 3 keep the pillar's square inside this
            // chunk: 3 - 3 = 0 and 12 + 3 = 15.
            int cx = minX + 3 + rand.nextInt(10), cz = minZ + 3 + rand.nextInt(10);
            if (!CFWorld.insideMine(cx, cz)) continue;
            int radius = 1 + rand.nextInt(3);
            // column rises 5-60 blocks from y 15 toward the roof, tapering like a cone
            int height = 5 + rand.nextInt(56);
            int yBase = 15;
            for (int lx2 = cx - radius; lx2 <= cx + radius; lx2++) for (int lz2 = cz - radius; lz2 <= cz + radius; lz2++) {
                if (lx2 < minX || lx2 > minX + 15 || lz2 < minZ || lz2 > minZ + 15) continue;
                if (!CFWorld.insideMine(lx2, lz2)) continue;
                double d = Math.sqrt((lx2-cx)*(lx2-cx) + (lz2-cz)*(lz2-cz));
                // The extra 0.4 rounds the disc. At radius 1 the four side cells (d 1) are kept
                // and the diagonals (d about 1.41) are dropped.
                if (d > radius + 0.4D) continue;
                // Example: height 20 at d 1.0 gives yTop 15 + 20 - 2 = 33. Each block of distance
                // lowers the top by two.
                int yTop = yBase + height - (int) (d * 2); // cone: higher at center
                for (int y = yBase; y <= yTop && y < 78; y++) {
                    p.set(lx2, y, lz2);
                    BlockState fill = y < 30 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
                    // occasionally paint the exterior with an ore so wall climbs mine too
                    boolean onSurface = d > radius - 0.7D;
                    if (onSurface && rand.nextInt(10) == 0) fill = pickOre(rand, y);
                    level.setBlock(p, fill, FLAG);
                }
            }
        }
    }

    /** Ore nodes only grow on the floor (lowest walkable surface). */
    private void floorOres(ServerLevel level, int minX, int minZ, RandomSource rand) {
        int nodes = 10;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int n = 0; n < nodes; n++) {
            int lx = minX + rand.nextInt(16), lz = minZ + rand.nextInt(16);
            if (!CFWorld.insideMine(lx, lz)) continue;
            // Keeps nodes off the bedrock edge wall (109 and up) with one column to spare.
            if (Math.abs(lx) >= 108 || Math.abs(lz) >= 108) continue;
            // find the lowest air cell just above a solid block in this column
            int surface = -1;
            for (int y = 13; y < 20; y++) {
                p.set(lx, y, lz); if (!level.getBlockState(p).isAir()) continue;
                p.set(lx, y-1, lz); if (!level.getBlockState(p).isAir()) { surface = y; break; }
            }
            if (surface <= 0) continue;
            p.set(lx, surface, lz);
            if (!level.getBlockState(p).isAir()) continue;
            level.setBlock(p, pickOre(rand, surface), FLAG);
        }
    }

    /** Weighted ore pick; moonshard can only appear below y 32. */
    private BlockState pickOre(RandomSource rand, int y) {
        // Weights out of 1000: copper 360, iron 320, ironvein 190, viridis 100. The last 30 go to
        // moonshard below y 32, or to viridis otherwise.
        int w = rand.nextInt(1000);
        boolean deep = y < 32;
        if (w < 360) return CFBlocks.COPPER_NODE.get().defaultBlockState();
        if (w < 680) return CFBlocks.IRON_NODE.get().defaultBlockState();
        if (w < 870) return CFBlocks.IRONVEIN_NODE.get().defaultBlockState();
        if (w < 970) return CFBlocks.VIRIDIS_NODE.get().defaultBlockState();
        return deep ? CFBlocks.MOONSHARD_NODE.get().defaultBlockState()
                    : CFBlocks.VIRIDIS_NODE.get().defaultBlockState();
    }

    /** A polished deepslate landing pad at the origin with the hub teleporter. */
    private void returnPad(ServerLevel level) {
        // Pad floor at y 15 covers x and z -4..4, and y 16..21 above it is cleared, cutting
        // through any pillar standing there.
        int y = 15;
        for (int lx = -4; lx <= 4; lx++) for (int lz = -4; lz <= 4; lz++) {
            level.setBlock(new BlockPos(lx, y, lz), Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
            // clear headroom 6 up
            for (int h = 1; h <= 6; h++) level.setBlock(new BlockPos(lx, y + h, lz), Blocks.AIR.defaultBlockState(), FLAG);
        }
        // Steps of 8 hit only the four corners (±4, ±4), each getting a lantern post at y 16..18.
        for (int lx = -4; lx <= 4; lx += 8) for (int lz = -4; lz <= 4; lz += 8)
            for (int h = 1; h <= 3; h++) level.setBlock(new BlockPos(lx, y + h, lz), Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
        level.setBlock(new BlockPos(0, y + 1, 0),
                CFBlocks.HUB_TELEPORTER.get().defaultBlockState(), FLAG);
    }
}
