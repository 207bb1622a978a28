package com.calvetra.craftfall.world;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.registry.CFBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Builds the hub plates in the Overworld of a Craftfall world: a 93x93
 * island for each allocated {@link PlateRegistry} slot, with a quartz pad
 * holding a Hub Teleporter.
 *
 * <p>Plates are built chunk by chunk on {@link ChunkEvent.Load}, and each
 * carved chunk is stamped into {@link DimensionVersion} so it is only
 * rebuilt while still air or stale.
 */
public class PlateBuilder {

    /** Half-width of the area around a plate's origin that chunk loads rebuild. */
    public static final int LEGACY_HALF = 58;

    /** Block-update flags for all plate setBlock calls: clients, known shape, no drops. */
    private static final int FLAG = 2 | 16 | 32;

    @SubscribeEvent public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        // Only a flat Overworld whose layers are all air is built on.
        if (!isCraftfallWorld(level)) return;                          // custom terrain untouched
        ChunkAccess chunk = event.getChunk();
        if (!(chunk instanceof LevelChunk)) return;                    // real loaded chunk, not stub
        ChunkPos cp = chunk.getPos();
        // find which (if any) plate owns this chunk, from the save.
        int index = PlateRegistry.indexAt(cp.getMinBlockX() + 8); // chunk centre
        if (!PlateRegistry.isAllocated(level.getServer(), index)) return; // no plate owns this chunk
        int originX = PlateRegistry.originX(index);
        // The rebuild area (±58) is 12 blocks wider than the plate (±46). build() clears y 58..86
        // in that ring.
        int half = LEGACY_HALF;
        int minX = originX - half, maxX = originX + half, minZ = -half, maxZ = half;
        int cx0 = cp.getMinBlockX(), cz0 = cp.getMinBlockZ();
        if (cx0 > maxX || cx0 + 15 < minX || cz0 > maxZ || cz0 + 15 < minZ) return;
        // skip only when already carved and current.
        // sample at the clamped in-region corner, not the (often out-of-region)
        // chunk min, or overhanging edge chunks get seen as air forever.
        int px = Math.min(cx0 + 15, Math.max(cx0, minX)), pz = Math.min(cz0 + 15, Math.max(cz0, minZ));
        // y 64 is the plate's top surface.
        if (!level.getBlockState(new BlockPos(px, 64, pz)).isAir()
            && !DimensionVersion.stale(level, cx0, cz0)) return;
        if (!CarveGuard.begin()) return; // another carve is in progress
        try {
            build(level, cx0, cz0, originX);
            DimensionVersion.markCarved(level, cx0, cz0);
        } finally {
            CarveGuard.end();
        }
    }

    /** Builds a full plate, its teleporter pad and, for the first plate, the world spawn in one call. */
    public static void buildPlate(ServerLevel level, int originX) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int half = 46; // 93x93 platform footprint
        for (int lx = -half; lx <= half; lx++) {
            for (int lz = -half; lz <= half; lz++) {
                int x = originX + lx, z = lz;
                boolean edge = Math.abs(lx) == half || Math.abs(lz) == half;
                p.set(x, 64, z); level.setBlock(p, surfaceFor(originX).defaultBlockState(), FLAG);
                // d 1..3 lay dirt at y 63..61, and d 4 lays deepslate at y 60.
                for (int d = 1; d <= 4; d++) {
                    p.set(x, 64 - d, z);
                    level.setBlock(p, d == 4 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.DIRT.defaultBlockState(), FLAG);
                }
                if (edge) for (int h = 1; h <= 2; h++) { p.set(x, 64 + h, z); level.setBlock(p, Blocks.STONE_BRICKS.defaultBlockState(), FLAG); }
            }
        }
        // 5x5 quartz teleporter pad near the plate's north-west corner
        int tx = originX - 37, tz = -37;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            level.setBlock(new BlockPos(tx + dx, 64, tz + dz),
                    (Math.abs(dx) == 2 || Math.abs(dz) == 2) ? Blocks.QUARTZ_BRICKS.defaultBlockState() : Blocks.SMOOTH_QUARTZ.defaultBlockState(), FLAG);
        }
        // Steps of 4 hit only the pad corners: quartz pillar at y 65..66, chiseled quartz at 67,
        // sea lantern at 68.
        for (int dx = -2; dx <= 2; dx += 4) for (int dz = -2; dz <= 2; dz += 4) {
            for (int h = 1; h <= 3; h++) level.setBlock(new BlockPos(tx + dx, 64 + h, tz + dz),
                    h == 3 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState(), FLAG);
            level.setBlock(new BlockPos(tx + dx, 68, tz + dz), Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
        }
        level.setBlock(new BlockPos(tx, 65, tz), CFBlocks.HUB_TELEPORTER.get().defaultBlockState(), FLAG);
        if (originX == 0) {
            // world spawn sits just south of the first plate's teleporter
            level.setDefaultSpawnPos(new BlockPos(-37, 65, -33), 0.0f);
        }
    }

    /** This plate's surface block from its biome event manager, grass if it has none. */
    private static Block surfaceFor(int originX) {
        int idx = PlateRegistry.indexAt(originX);
        BiomeEventManager mgr = CraftfallHooks.forPlate(idx);
        return mgr == null ? Blocks.GRASS_BLOCK : mgr.currentSurface();
    }

    /**
     * Has this plate's surface been built? Sampled at the plate centre's
     * top surface block.
     */
    public static boolean isBuilt(ServerLevel level, int originX) {
        // Only the centre column is sampled. Once the centre chunk is carved, the plate reads as
        // built even if other chunks are not.
        return !level.getBlockState(new BlockPos(originX, 64, 0)).isAir();
    }

    /**
     * Builds this chunk's slice of the plate and clears y 58..86 in the
     * chunk's columns outside it. The teleporter pad is queued for after
     * the carve when it lies in this chunk.
     */
    private void build(ServerLevel level, int minX, int minZ, int originX) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            int x = minX + lx, z = minZ + lz;
            int relX = x - originX; // centered on this build's island
            // Outside the plate, y 58..86 is cleared, covering every height the plate and pad use
            // (60..68). originX + relX equals x.
            if (Math.abs(relX) > CFWorld.PLATE_HALF || Math.abs(z) > CFWorld.PLATE_HALF) {
                // outside the plate: clear the air around its height
                for (int y = 58; y <= 86; y++) level.setBlock(new BlockPos(originX + relX, y, z), Blocks.AIR.defaultBlockState(), FLAG);
                continue;
            }
            boolean edge = Math.abs(relX) == 46 || Math.abs(z) == 46;
            p.set(x, 64, z); level.setBlock(p, surfaceFor(originX).defaultBlockState(), FLAG);
            for (int d = 1; d <= 4; d++) {
                p.set(x, 64 - d, z);
                level.setBlock(p, d == 4 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.DIRT.defaultBlockState(), FLAG);
            }
            if (edge) for (int h = 1; h <= 2; h++) { p.set(x, 64 + h, z); level.setBlock(p, Blocks.STONE_BRICKS.defaultBlockState(), FLAG); }
        }
        int tx = originX - 37, tz = -37;
        // Only the chunk holding the teleporter queues the pad, and the pad's 5x5 footprint may
        // reach a neighbouring chunk. For origin 0 the centre is x -37, z -37, inside the chunk
        // starting at -48.
        if (tx >= minX && tx <= minX + 15 && tz >= minZ && tz <= minZ + 15) {
            CarveGuard.later(() -> placeTeleporter(level, originX));
        }
        if (originX == 0) {
            // world spawn sits just south of the first plate's teleporter
            BlockPos want = new BlockPos(-37, 65, -33);
            BlockPos have = level.getSharedSpawnPos();
            // Only X and Z are compared, so a spawn differing in height alone is kept and not
            // reset on every load.
            if (have.getX() != want.getX() || have.getZ() != want.getZ()) level.setDefaultSpawnPos(want, 0.0f);
        }
    }

    /** Lays the 5x5 quartz teleporter pad and places the Hub Teleporter on it. */
    private void placeTeleporter(ServerLevel level, int originX) {
        // Same layout as the pad in buildPlate; change both together.
        int tx = originX - 37, tz = -37;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            level.setBlock(new BlockPos(tx + dx, 64, tz + dz),
                (Math.abs(dx) == 2 || Math.abs(dz) == 2) ? Blocks.QUARTZ_BRICKS.defaultBlockState() : Blocks.SMOOTH_QUARTZ.defaultBlockState(), FLAG);
        }
        for (int dx = -2; dx <= 2; dx += 4) for (int dz = -2; dz <= 2; dz += 4) {
            for (int h = 1; h <= 3; h++) level.setBlock(new BlockPos(tx + dx, 64 + h, tz + dz),
                h == 3 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState(), FLAG);
            level.setBlock(new BlockPos(tx + dx, 68, tz + dz), Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
        }
        level.setBlock(new BlockPos(tx, 65, tz), CFBlocks.HUB_TELEPORTER.get().defaultBlockState(), FLAG);
    }

    public static boolean isCraftfallWorld(ServerLevel level) {
        net.minecraft.world.level.chunk.ChunkGenerator g = level.getChunkSource().getGenerator();
        // A flat generator with no layers also passes, since allMatch on an empty stream is true.
        if (g instanceof FlatLevelSource flat) {
            // only a flat world whose layers are all air counts
            return flat.settings().getLayers().stream().allMatch(l -> l.isAir());
        }
        return false; // normal terrain -> leave alone
    }
}
