package com.calvetra.craftfall.world;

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
 * Carves the deep dimension chunk by chunk: a bedrock shell, deepslate columns and ore nodes,
 * all seeded per chunk.
 */
public class DeepBuilder {
    private static final int FLAG = 50;

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(CFWorld.DEEP)) return;
        // Only full LevelChunks are carved; other chunk kinds are ignored.
        if (!(event.getChunk() instanceof LevelChunk)) return;
        ChunkPos cp = event.getChunk().getPos();
        int minX = cp.getMinBlockX(), minZ = cp.getMinBlockZ();
        // Skip chunks with no column inside ±DEEP_HALF. A chunk at minX 112 covers 112..127 and
        // overlaps; one at minX 128 does not.
        if (minX > CFWorld.DEEP_HALF || minX + 15 < -CFWorld.DEEP_HALF
                || minZ > CFWorld.DEEP_HALF || minZ + 15 < -CFWorld.DEEP_HALF) return;

        // Already built: if the floor is present this chunk keeps its carving.
        BlockPos probe = new BlockPos(Math.max(minX, -CFWorld.DEEP_HALF), CFWorld.DEEP_FLOOR,
                Math.max(minZ, -CFWorld.DEEP_HALF));
        // Rebuild when absent OR when the chunk was not carved for the current geometry version.
        if (!level.getBlockState(probe).isAir() && !DimensionVersion.stale(level, minX, minZ)) return;

        // Seeded from the chunk position, so a chunk draws the same random sequence each time it
        // is carved.
        RandomSource rand = RandomSource.create(cp.toLong() ^ 0xDEEDL);
        // A refused carve is never marked, so the chunk is tried again on its next load.
        if (!CarveGuard.begin()) return; // a carve is already running: skip
        try {
            shell(level, minX, minZ, rand);
            columns(level, minX, minZ, rand);
            floorOres(level, minX, minZ, rand);
            // Defer the teleporter pad at the origin to a later tick.
            if (4 >= minX && -4 <= minX + 15 && 4 >= minZ && -4 <= minZ + 15) {
                // Every chunk the pad overlaps queues it. The pad spans x and z from -4
                // to 4 across four chunks and runs later from the CarveGuard queue, outside this
                // carve's guard.
                CarveGuard.later(() -> pad(level));
            }
            // Reached only if the three steps above did not throw. The pad may not exist yet when
            // the chunk is marked.
            DimensionVersion.markCarved(level, minX, minZ);
        } finally {
            CarveGuard.end();
        }
    }

    /** Floor, ceiling and unbreakable walls, with craggy texture. */
    private void shell(ServerLevel level, int minX, int minZ, RandomSource rand) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = minX + dx, z = minZ + dz;
                if (!CFWorld.insideDeep(x, z)) continue;
                // Bedrock floor topped with a rough layer of deepslate and blackstone.
                pos.set(x, CFWorld.DEEP_FLOOR, z);
                level.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), FLAG);
                // The rough layer is 1 to 4 blocks thick and tops out at most at DEEP_FLOOR + 4 =
                // 14. One in six of its blocks is blackstone.
                int rise = 1 + rand.nextInt(4);
                for (int y = CFWorld.DEEP_FLOOR + 1; y <= CFWorld.DEEP_FLOOR + rise; y++) {
                    pos.set(x, y, z);
                    level.setBlock(pos, rand.nextInt(6) == 0 ? Blocks.BLACKSTONE.defaultBlockState()
                            : Blocks.DEEPSLATE.defaultBlockState(), FLAG);
                }

                pos.set(x, CFWorld.DEEP_ROOF, z);
                level.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), FLAG);
                // Two blackstone layers (86 and 87) hang under the bedrock roof.
                for (int y = CFWorld.DEEP_ROOF - 2; y < CFWorld.DEEP_ROOF; y++) {
                    pos.set(x, y, z);
                    level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), FLAG);
                }

                // Border wall.
                if (Math.abs(x) >= CFWorld.DEEP_HALF - 1 || Math.abs(z) >= CFWorld.DEEP_HALF - 1) {
                    // The wall fills the outer two rings (|x| or |z| of 119 and 120) from floor to
                    // roof, overwriting the floor texture there.
                    for (int y = CFWorld.DEEP_FLOOR; y <= CFWorld.DEEP_ROOF; y++) {
                        pos.set(x, y, z);
                        level.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), FLAG);
                    }
                }
            }
        }
    }

    /** Tapered deepslate pillars rising from the floor. */
    private void columns(ServerLevel level, int minX, int minZ, RandomSource rand) {
        int count = 3 + rand.nextInt(3);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int c = 0; c < count; c++) {
            // Center offsets of 3 to 12 with a radius of at most 3 keep every column within its
            // own chunk.
            int cx = minX + 3 + rand.nextInt(10);
            int cz = minZ + 3 + rand.nextInt(10);
            if (!CFWorld.insideDeep(cx, cz)) continue;
            int radius = 1 + rand.nextInt(3);
            // Height is 8 to 69 above baseY, and baseY sits at the tallest rough-layer top. The y
            // loop also stops below DEEP_ROOF - 3.
            int height = 8 + rand.nextInt(62);
            int baseY = CFWorld.DEEP_FLOOR + 4;
            for (int x = cx - radius; x <= cx + radius; x++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    if (x < minX || x > minX + 15 || z < minZ || z > minZ + 15) continue;
                    if (!CFWorld.insideDeep(x, z)) continue;
                    double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                    // The 0.4 slack rounds the disc outline outward to include near-edge blocks.
                    if (d > radius + 0.4D) continue;
                    // Column tapers as it rises; its outer skin occasionally holds an ore node.
                    int top = baseY + height - (int) (d * 2);
                    // Taper example: with radius 2, a block at d ≈ 1.41 tops out (int)(2.83) = 2
                    // below the center.
                    for (int y = baseY; y <= top && y < CFWorld.DEEP_ROOF - 3; y++) {
                        pos.set(x, y, z);
                        // Only the outer ring counts as skin (d above radius - 0.7). One in
                        // sixteen skin blocks becomes an ore node.
                        boolean skin = d > radius - 0.7D;
                        level.setBlock(pos, skin && rand.nextInt(16) == 0
                                ? pickOre(rand, y) : Blocks.DEEPSLATE.defaultBlockState(), FLAG);
                    }
                }
            }
        }
    }

    /** A few ore nodes on the open floor. */
    private void floorOres(ServerLevel level, int minX, int minZ, RandomSource rand) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 2; i++) {
            int x = minX + rand.nextInt(16);
            int z = minZ + rand.nextInt(16);
            // Keeps ore nodes off the two wall rings and the ring just inside them.
            if (!CFWorld.insideDeep(x, z) || Math.abs(x) >= CFWorld.DEEP_HALF - 2
                    || Math.abs(z) >= CFWorld.DEEP_HALF - 2) continue;
            int y = surfaceY(level, x, z);
            if (y <= 0) continue;
            pos.set(x, y, z);
            if (!level.getBlockState(pos).isAir()) continue;
            level.setBlock(pos, pickOre(rand, y), FLAG);
        }
    }

    /**
     * Returns the lowest y above DEEP_FLOOR whose block is air and whose block below is solid. No
     * result below DEEP_FLOOR + 10 gives -1.
     */
    private int surfaceY(ServerLevel level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = CFWorld.DEEP_FLOOR + 1; y < CFWorld.DEEP_FLOOR + 10; y++) {
            pos.set(x, y, z);
            if (!level.getBlockState(pos).isAir()) continue;
            pos.set(x, y - 1, z);
            if (!level.getBlockState(pos).isAir()) return y;
        }
        return -1;
    }

    private BlockState pickOre(RandomSource rand, int y) {
        // Out of 1000 rolls: 40% gloomiron, 30% umbral, 19% solarite, 10.6% riftstone and 0.4% the
        // rarest roll.
        int roll = rand.nextInt(1000);
        // Low means below y 26 (DEEP_FLOOR + 16).
        boolean deep = y < CFWorld.DEEP_FLOOR + 16;
        if (roll < 400) return com.calvetra.craftfall.registry.CFBlocks.GLOOMIRON_NODE.get().defaultBlockState();
        if (roll < 700) return com.calvetra.craftfall.registry.CFBlocks.UMBRAL_NODE.get().defaultBlockState();
        if (roll < 890) return com.calvetra.craftfall.registry.CFBlocks.SOLARITE_NODE.get().defaultBlockState();
        if (roll < 996) return com.calvetra.craftfall.registry.CFBlocks.RIFTSTONE_NODE.get().defaultBlockState();
        // Rarest roll: a duality node low down, a riftstone node higher up.
        return deep ? com.calvetra.craftfall.registry.CFBlocks.DUALITY_NODE.get().defaultBlockState()
                : com.calvetra.craftfall.registry.CFBlocks.RIFTSTONE_NODE.get().defaultBlockState();
    }

    private void pad(ServerLevel level) {
        // The pad top is at 13 with six cleared blocks above it (14 to 19). The shroomlight posts
        // at (±4, ±4) reuse that space, and the teleporter sits at (0, 14, 0).
        int y = CFWorld.DEEP_FLOOR + 3;
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                level.setBlock(new BlockPos(dx, y, dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), FLAG);
                for (int h = 1; h <= 6; h++) {
                    level.setBlock(new BlockPos(dx, y + h, dz), Blocks.AIR.defaultBlockState(), FLAG);
                }
            }
        }
        for (int dx = -4; dx <= 4; dx += 8) {
            for (int dz = -4; dz <= 4; dz += 8) {
                for (int h = 1; h <= 3; h++) {
                    level.setBlock(new BlockPos(dx, y + h, dz), Blocks.SHROOMLIGHT.defaultBlockState(), FLAG);
                }
            }
        }
        level.setBlock(new BlockPos(0, y + 1, 0),
                com.calvetra.craftfall.registry.CFBlocks.HUB_TELEPORTER.get().defaultBlockState(), FLAG);
    }
}
