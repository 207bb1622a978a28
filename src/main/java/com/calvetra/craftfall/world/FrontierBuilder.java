package com.calvetra.craftfall.world;

import com.calvetra.craftfall.frontier.Harbour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/** Carves the Frontier dimension on chunk load: a four-quadrant main body — plains (+x,-z), desert (-x,-z),
 *  nether (-x,+z), end (+x,+z) — fading into sea, with themed islands and small islets around it, all composed
 *  by max into one heightfield. */
public class FrontierBuilder {
    private static final int FLAG = 48;
    /**
     * Fixed seed, so every load computes the same heights; the already-carved check in onChunkLoad
     * depends on heightAt returning the same value each time.
     */
    private static final FrontierNoise NOISE = new FrontierNoise(3350166033L);
    public static final String CARVE_VARIANT = "#ocean1";
    /** The chunk handed in by the current load event, carved in place. */
    private LevelChunk carving;

    /** Effective distances where the main body's beach starts and ends. */
    private static final double BEACH_START = 455, BEACH_END = 540;
    /** Beyond this square distance the main body contributes no column. */
    private static final int MAIN_REACH = 620;

    public enum Quadrant { PLAINS, DESERT, NETHER, END }

    /** Quadrant by the signs of the coordinates. */
    public static Quadrant quadrantAt(double x, double z) {
        // Zero counts as positive for x and as positive for z as well: (0,0) is END, and (5,0) is
        // END, not PLAINS.
        if (x >= 0 && z < 0) return Quadrant.PLAINS;
        if (x < 0 && z < 0) return Quadrant.DESERT;
        if (x < 0) return Quadrant.NETHER;
        return Quadrant.END;
    }

    public enum Kind { OCEAN, MAIN, ISLAND, ISLET }

    /** A column's solid top, what formed it, its quadrant, and — for {@link Kind#ISLAND} — the owning island. */
    public record Column(int top, Kind kind, Quadrant quadrant, FrontierIslands.Island island) {
        /**
         * Sea level is 60, so a top of exactly 60 is not land.
         */
        public boolean land() { return top > CFWorld.FRONTIER_SEA; }
    }

    public static int heightAt(int x, int z) { return column(x, z).top(); }

    /**
     * Same threshold as Column.land.
     */
    public static boolean isLand(int x, int z) { return heightAt(x, z) > CFWorld.FRONTIER_SEA; }

    /** Terrain height before the carve, from the shared noise height field. */
    public static int originalHeightAt(int x, int z) {
        return CFWorld.FRONTIER_BASE + (int) Math.round(NOISE.height(x, z));
    }

    /** The procedural column at x/z: sea floor, main body, islands and islets, composed by max. */
    public static Column column(int x, int z) {
        // Ocean base near the carve floor of 48. Since everything is composed by max, this is the
        // lowest top a column can get, even where mainTop or a shore slope runs deeper.
        int best = CFWorld.FRONTIER_FLOOR + (int) Math.round(NOISE.sample(x, z, 90, 50) * 4);
        Kind kind = Kind.OCEAN;
        FrontierIslands.Island owner = null;

        // Main body — four quadrants with a beach fade.
        int main = mainTop(x, z);
        if (main > best) { best = main; kind = Kind.MAIN; }

        // Island reliefs — all compete by max.
        List<FrontierIslands.Island> near = new ArrayList<>(2);
        FrontierIslands.influencing(x, z, near);
        for (FrontierIslands.Island i : near) {
            int t = islandTop(i, x, z);
            // Strict greater-than, so on a tie the earlier contributor keeps the column: the main
            // body beats an island, and an earlier island beats a later one.
            if (t > best) { best = t; kind = Kind.ISLAND; owner = i; }
        }

        // Islets — small low blobs.
        List<FrontierIslands.Islet> islets = new ArrayList<>(2);
        FrontierIslands.isletsNear(x, z, islets);
        for (FrontierIslands.Islet i : islets) {
            int t = isletTop(i, x, z);
            // Owner is cleared so Column.island is non-null only for ISLAND columns; blockFor and
            // surfaceDressing read the theme only in that case.
            if (t > best) { best = t; kind = Kind.ISLET; owner = null; }
        }

        return new Column(best, kind, quadrantAt(x, z), owner);
    }

    private static int mainTop(int x, int z) {
        int d = Math.max(Math.abs(x), Math.abs(z)); // square distance = concentric laps of terrain
        // Integer.MIN_VALUE can never win the max in column.
        if (d > MAIN_REACH) return Integer.MIN_VALUE; // no column here
        int old = originalHeightAt(x, z);
        // Noise warbles the distance so the coast undulates.
        double dEff = d + (NOISE.sample(x, z, 55, 40) - 0.5) * 28;
        // Inside the beach the noise height is kept unchanged.
        if (dEff <= BEACH_START) return old;
        final int sea = CFWorld.FRONTIER_SEA, beachFloor = sea - 5;
        if (dEff < BEACH_END) {
            // Example: dEff 497.5 gives (497.5-455)/85 = 0.5, and smooth(0.5) = 0.5; old 70 then
            // gives round(62.5) = 63. At BEACH_END s = 1, giving 55, which matches the slope
            // below.
            double s = smooth((dEff - BEACH_START) / (BEACH_END - BEACH_START)); // beach: relax onto the shore floor
            return (int) Math.round(old * (1 - s) + beachFloor * s);
        }
        // Past the beach the floor keeps sloping away below sea level.
        return (int) Math.round(beachFloor - (dEff - BEACH_END) * 0.20);
    }

    private static int islandTop(FrontierIslands.Island i, int x, int z) {
        double dist = Math.sqrt(i.distSq(x, z));
        // A varied coastline: the radius is warbled by noise.
        double rEff = i.radius() * (0.82 + 0.36 * NOISE.sample(x, z, 70, 30 + i.id()));
        final int sea = CFWorld.FRONTIER_SEA;
        if (dist < rEff) {
            double t = 1 - dist / rEff;
            // Relief scales with the island's theme; finer noise varies the surface between bumps and hollows.
            double lift = Math.pow(t, 0.8) * i.theme().relief
                    * (0.55 + 0.45 * NOISE.sample(x, z, 40, 60 + i.id()));
            // Interior tops start at 61, so every column inside rEff counts as land.
            return sea + 1 + (int) Math.round(lift);
        }
        // Shallow shore sloping down outside the island.
        return (int) Math.round(sea - 1 - (dist - rEff) * 0.22);
    }

    /** A small round islet with a noise-warbled radius and a low noisy rise. */
    private static int isletTop(FrontierIslands.Islet i, int x, int z) {
        double dx = x - i.cx(), dz = z - i.cz();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Irregular coastline: the nominal radius is warbled by noise.
        double rEff = i.radius() * (0.8 + 0.4 * NOISE.sample(x, z, 30, 70));
        final int sea = CFWorld.FRONTIER_SEA;
        if (dist < rEff) {
            // At the shore the top is 61, so the islet edge is always land.
            double t = 1 - dist / rEff; // 1 at the centre, 0 at the shore
            double shelf = 3 + 4 * NOISE.sample(x, z, 20, 71);
            return sea + 1 + (int) Math.round(t * shelf);
        }
        return (int) Math.round(sea - 1 - (dist - rEff) * 0.3); // low, near-flat shallow skirt
    }

    /** Smoothstep, clamped to [0, 1]. */
    private static double smooth(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(CFWorld.FRONTIER)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        int half = CFWorld.FRONTIER_WORLD_HALF;
        // Skips chunks lying wholly outside ±4500, using the chunk's first and last block on each
        // axis.
        if (minX > half || minX + 15 < -half || minZ > half || minZ + 15 < -half) return;

        // Already carved when the corner column is solid at its expected top and the recorded variant is current.
        int cx = Math.max(minX, -half), cz = Math.max(minZ, -half);
        // Carving is skipped only when the corner is solid and the recorded variant is current;
        // failing either one re-carves the whole chunk.
        if (!chunk.getBlockState(new BlockPos(cx, heightAt(cx, cz), cz)).isAir()
                && !DimensionVersion.stale(level, minX, minZ, CARVE_VARIANT)) return;

        // The carve runs first, then the builders are queued rather than run inside the load
        // handler.
        carving = chunk;
        carve(level, minX, minZ);
        // Structures are deferred until after the carve.
        CarveGuard.later(() -> FrontierStructures.maybeBuild(level, minX, minZ));
        CarveGuard.later(() -> Harbour.maybeBuildDock(level, minX, minZ));
        CarveGuard.later(() -> IslandBuildings.maybeBuild(level, minX, minZ));
        // Recording the variant is what lets the next load of this chunk skip the carve.
        DimensionVersion.markCarved(level, minX, minZ, CARVE_VARIANT);
    }

    private void carve(ServerLevel level, int minX, int minZ) {
        final int half = CFWorld.FRONTIER_WORLD_HALF, oldHalf = 500;
        final int sea = CFWorld.FRONTIER_SEA, floor = CFWorld.FRONTIER_FLOOR;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The seed comes from the chunk origin, so a re-carve repeats the same dressing. Every
        // column draws from this one source in loop order, so adding or moving a draw changes all
        // later choices in the chunk.
        RandomSource rand = RandomSource.create(minX * 341873128712L + minZ * 132897987541L);
        LevelChunk chunk = carving;
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = minX + dx, z = minZ + dz;
                if (Math.abs(x) > half || Math.abs(z) > half) continue;
                // The outermost ring is a barrier wall from below the floor to 48 above sea level.
                if (Math.abs(x) >= half - 1 || Math.abs(z) >= half - 1) {
                    for (int y = floor - 1; y <= sea + 48; y++) {
                        p.set(x, y, z);
                        chunk.setBlockState(p, Blocks.BARRIER.defaultBlockState(), false);
                    }
                    continue;
                }

                Column col = column(x, z);
                int top = col.top();
                int sq = Math.max(Math.abs(x), Math.abs(z));

                // Near the old edge, clear leftover old terrain above the new top.
                if (sq <= oldHalf && sq >= 435) {
                    int oldTop = originalHeightAt(x, z) + 27;
                    for (int y = top + 1; y <= oldTop; y++) { p.set(x, y, z); chunk.setBlockState(p, air, false); }
                }

                // Stone under the floor, then the column's own blocks up to its top.
                p.set(x, floor - 1, z);
                chunk.setBlockState(p, Blocks.STONE.defaultBlockState(), false);
                // Blocks are written from 48 to top; a top below 48 writes none.
                for (int y = floor; y <= top; y++) {
                    p.set(x, y, z);
                    chunk.setBlockState(p, blockFor(col, y, rand), false);
                }
                // Water from above the top up to sea level.
                for (int y = Math.max(floor, top + 1); y <= sea; y++) { p.set(x, y, z); chunk.setBlockState(p, water, false); }

                if (col.land()) surfaceDressing(chunk, col, x, top, z, rand);
            }
        }
    }

    private BlockState blockFor(Column col, int y, RandomSource rand) {
        int top = col.top();
        int depth = top - y; // 0 = the solid surface
        final int sea = CFWorld.FRONTIER_SEA;
        // Underwater columns get their top two blocks as sand, stone below.
        if (!col.land()) return depth <= 1 ? Blocks.SAND.defaultBlockState() : Blocks.STONE.defaultBlockState();
        // Land tops of 61 or 62 count as shore.
        boolean beach = top <= sea + 2; // shore: sand surface
        return switch (col.kind()) {
            case ISLAND -> islandBlock(col.island().theme(), depth, beach, y, rand);
            // Only plains and desert get a sandy shore, covering the top four blocks; nether and
            // end keep their own ground.
            case MAIN -> (beach && depth <= 3 && (col.quadrant() == Quadrant.PLAINS || col.quadrant() == Quadrant.DESERT))
                    ? Blocks.SAND.defaultBlockState()
                    : columnBlock(col.quadrant(), y, top, rand);
            // Islets: grass crown on the higher ones, sand shore, stone core.
            case ISLET -> {
                // Only islets whose top is at least 64 get a grass top.
                if (depth == 0 && top >= sea + 4) yield Blocks.GRASS_BLOCK.defaultBlockState();
                yield depth <= 2 ? Blocks.SAND.defaultBlockState() : Blocks.STONE.defaultBlockState();
            }
            // Required for the switch to be exhaustive. An OCEAN column from the base never counts
            // as land, so it returns earlier.
            case OCEAN -> Blocks.STONE.defaultBlockState();
        };
    }

    /** Island ground by theme: core rock, beach, subsoil and surface. */
    private BlockState islandBlock(FrontierIslands.IslandTheme t, int depth, boolean beach, int y, RandomSource rand) {
        // Deep core is the theme's rock.
        if (depth > 4) return switch (t) {
            case SALTSPIRE -> Blocks.ANDESITE.defaultBlockState();
            case GRAVEWAKE, STORMCROWN, RIVEN -> Blocks.DEEPSLATE.defaultBlockState();
            case CORALFANG -> Blocks.PRISMARINE.defaultBlockState();
            case IRONWRECK -> Blocks.TUFF.defaultBlockState();
            case ASHEN -> Blocks.BLACKSTONE.defaultBlockState();
            case VOIDMAW -> Blocks.END_STONE.defaultBlockState();
            default -> Blocks.STONE.defaultBlockState();
        };
        // The beach is sand except for a few themes.
        if (beach) return switch (t) {
            case ASHEN -> Blocks.BLACKSTONE.defaultBlockState();
            case VOIDMAW -> Blocks.END_STONE.defaultBlockState();
            case FROSTMERE -> depth == 0 ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.SAND.defaultBlockState();
            default -> Blocks.SAND.defaultBlockState();
        };
        // Interior subsoil under the surface.
        if (depth > 0) return switch (t) {
            case CORALFANG, DRIFTWOOD, LEVIATHAN -> Blocks.SANDSTONE.defaultBlockState();
            case GRAVEWAKE -> Blocks.COARSE_DIRT.defaultBlockState();
            case IRONWRECK -> Blocks.TUFF.defaultBlockState();
            case ASHEN -> Blocks.BLACKSTONE.defaultBlockState();
            case VOIDMAW -> Blocks.END_STONE.defaultBlockState();
            default -> Blocks.DIRT.defaultBlockState();
        };
        // The surface itself.
        return switch (t) {
            case SALTSPIRE -> Blocks.GRASS_BLOCK.defaultBlockState();
            case GRAVEWAKE -> Blocks.PODZOL.defaultBlockState();
            // Above y 78 the surface is bare stone.
            case STORMCROWN -> y > 78 ? Blocks.STONE.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState(); // bare rock up the peak
            case RIVEN -> Blocks.MYCELIUM.defaultBlockState();
            case CORALFANG, DRIFTWOOD -> Blocks.SAND.defaultBlockState();
            case IRONWRECK -> Blocks.COARSE_DIRT.defaultBlockState();
            case ASHEN -> rand.nextInt(5) == 0 ? Blocks.BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
            case VOIDMAW -> Blocks.END_STONE.defaultBlockState();
            case FROSTMERE -> Blocks.SNOW_BLOCK.defaultBlockState();
            case LEVIATHAN -> rand.nextInt(9) == 0 ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.SAND.defaultBlockState();
            case MOSSBACK -> Blocks.MOSS_BLOCK.defaultBlockState();
        };
    }

    /** The main body's ground per quadrant: deep rock, subsoil and surface. */
    private BlockState columnBlock(Quadrant q, int y, int top, RandomSource rand) {
        int depth = top - y;
        // Below the top six blocks.
        if (depth > 5) return switch (q) {
            case PLAINS -> Blocks.STONE.defaultBlockState();
            case DESERT -> Blocks.STONE.defaultBlockState();
            case NETHER -> Blocks.NETHERRACK.defaultBlockState();
            case END -> Blocks.END_STONE.defaultBlockState();
        };
        if (depth > 0) return switch (q) {
            case PLAINS -> Blocks.DIRT.defaultBlockState();
            case DESERT -> Blocks.SANDSTONE.defaultBlockState();
            case NETHER -> Blocks.NETHERRACK.defaultBlockState();
            case END -> Blocks.END_STONE.defaultBlockState();
        };
        // Surface, with an occasional crimson-nylium scar on the nether.
        return switch (q) {
            case PLAINS -> Blocks.GRASS_BLOCK.defaultBlockState();
            case DESERT -> Blocks.SAND.defaultBlockState();
            case NETHER -> rand.nextInt(9) == 0 ? Blocks.CRIMSON_NYLIUM.defaultBlockState() : Blocks.NETHERRACK.defaultBlockState();
            case END -> Blocks.END_STONE.defaultBlockState();
        };
    }

    /** Write a block only if it lies in this chunk (prevents writes across chunk boundaries). */
    private void put(LevelChunk chunk, BlockPos pos, BlockState state) {
        // Dropped writes make trees and pillars near a chunk edge come out cut off.
        if (!owns(chunk, pos)) return;
        chunk.setBlockState(pos, state, false);
    }

    private boolean owns(LevelChunk chunk, BlockPos pos) {
        // Compares packed chunk coordinates.
        return ChunkPos.asLong(pos) == chunk.getPos().toLong();
    }

    /* ---------------- Surface dressing ---------------- */

    private void surfaceDressing(LevelChunk chunk, Column col, int x, int top, int z, RandomSource rand) {
        BlockPos above = new BlockPos(x, top + 1, z);
        final int sea = CFWorld.FRONTIER_SEA;
        // Only land at least two blocks above sea level gets dressed.
        if (top <= sea + 1) return;
        switch (col.kind()) {
            case MAIN -> mainDressing(chunk, col.quadrant(), above, rand);
            case ISLAND -> islandDressing(chunk, col.island().theme(), above, rand);
            case ISLET -> {
                if (rand.nextInt(160) == 0) tree(chunk, above, rand, Blocks.JUNGLE_LOG.defaultBlockState(), Blocks.JUNGLE_LEAVES.defaultBlockState());
            }
            default -> { }
        }
    }

    private void mainDressing(LevelChunk chunk, Quadrant q, BlockPos above, RandomSource rand) {
        switch (q) {
            // The second draw happens only when the first misses.
            case PLAINS -> { if (rand.nextInt(14) == 0) put(chunk, above, Blocks.SHORT_GRASS.defaultBlockState()); else if (rand.nextInt(240) == 0) tree(chunk, above, rand); }
            case DESERT -> {
                // Small cacti and dead bushes.
                if (rand.nextInt(400) == 0) { int h = 2 + rand.nextInt(3); for (int i = 0; i < h; i++) put(chunk, above.above(i), Blocks.CACTUS.defaultBlockState()); }
                else if (rand.nextInt(90) == 0) put(chunk, above, Blocks.DEAD_BUSH.defaultBlockState());
            }
            case NETHER -> { if (rand.nextInt(70) == 0) put(chunk, above, Blocks.FIRE.defaultBlockState()); else if (rand.nextInt(160) == 0) put(chunk, above, Blocks.CRIMSON_FUNGUS.defaultBlockState()); }
            case END -> { if (rand.nextInt(300) == 0) { int h = 3 + rand.nextInt(4); for (int i = 0; i < h; i++) put(chunk, above.above(i), Blocks.OBSIDIAN.defaultBlockState()); } }
        }
    }

    private void islandDressing(LevelChunk chunk, FrontierIslands.IslandTheme t, BlockPos above, RandomSource rand) {
        switch (t) {
            case SALTSPIRE -> { if (rand.nextInt(260) == 0) pillar(chunk, above, 5 + rand.nextInt(9), Blocks.ANDESITE.defaultBlockState()); else if (rand.nextInt(150) == 0) tree(chunk, above, rand); else if (rand.nextInt(12) == 0) put(chunk, above, Blocks.SHORT_GRASS.defaultBlockState()); }
            case GRAVEWAKE -> { if (rand.nextInt(110) == 0) pillar(chunk, above, 4 + rand.nextInt(4), Blocks.DARK_OAK_LOG.defaultBlockState()); else if (rand.nextInt(90) == 0) put(chunk, above, Blocks.COBBLESTONE_WALL.defaultBlockState()); }
            case STORMCROWN -> { if (rand.nextInt(90) == 0) tree(chunk, above, rand, Blocks.SPRUCE_LOG.defaultBlockState(), Blocks.SPRUCE_LEAVES.defaultBlockState()); else if (rand.nextInt(18) == 0) put(chunk, above, Blocks.SHORT_GRASS.defaultBlockState()); }
            case RIVEN -> { if (rand.nextInt(160) == 0) pillar(chunk, above, 2 + rand.nextInt(4), Blocks.AMETHYST_BLOCK.defaultBlockState()); else if (rand.nextInt(70) == 0) put(chunk, above, Blocks.CRIMSON_FUNGUS.defaultBlockState()); }
            case CORALFANG -> { if (rand.nextInt(90) == 0) pillar(chunk, above, 1 + rand.nextInt(4), Blocks.PRISMARINE.defaultBlockState()); else if (rand.nextInt(200) == 0) put(chunk, above, Blocks.SEA_LANTERN.defaultBlockState()); }
            case IRONWRECK -> { if (rand.nextInt(160) == 0) pillar(chunk, above, 4 + rand.nextInt(6), Blocks.DARK_OAK_LOG.defaultBlockState()); else if (rand.nextInt(80) == 0) put(chunk, above, Blocks.DARK_OAK_PLANKS.defaultBlockState()); else if (rand.nextInt(140) == 0) put(chunk, above, Blocks.IRON_BARS.defaultBlockState()); }
            case ASHEN -> { if (rand.nextInt(140) == 0) pillar(chunk, above, 3 + rand.nextInt(6), Blocks.BLACKSTONE.defaultBlockState()); }
            case VOIDMAW -> { if (rand.nextInt(200) == 0) pillar(chunk, above, 4 + rand.nextInt(8), Blocks.OBSIDIAN.defaultBlockState()); else if (rand.nextInt(260) == 0) pillar(chunk, above, 2 + rand.nextInt(3), Blocks.PURPUR_PILLAR.defaultBlockState()); }
            case FROSTMERE -> { if (rand.nextInt(70) == 0) tree(chunk, above, rand, Blocks.SPRUCE_LOG.defaultBlockState(), Blocks.SPRUCE_LEAVES.defaultBlockState()); else if (rand.nextInt(220) == 0) pillar(chunk, above, 2 + rand.nextInt(3), Blocks.PACKED_ICE.defaultBlockState()); }
            case DRIFTWOOD -> { if (rand.nextInt(120) == 0) tree(chunk, above, rand, Blocks.JUNGLE_LOG.defaultBlockState(), Blocks.JUNGLE_LEAVES.defaultBlockState()); else if (rand.nextInt(60) == 0) put(chunk, above, Blocks.DEAD_BUSH.defaultBlockState()); }
            case LEVIATHAN -> { if (rand.nextInt(150) == 0) pillar(chunk, above, 5 + rand.nextInt(8), Blocks.BONE_BLOCK.defaultBlockState()); }
            case MOSSBACK -> { if (rand.nextInt(45) == 0) tree(chunk, above, rand, Blocks.JUNGLE_LOG.defaultBlockState(), Blocks.JUNGLE_LEAVES.defaultBlockState()); else if (rand.nextInt(6) == 0) put(chunk, above, Blocks.SHORT_GRASS.defaultBlockState()); }
        }
    }

    private void pillar(LevelChunk chunk, BlockPos base, int h, BlockState state) {
        for (int i = 0; i < h; i++) put(chunk, base.above(i), state);
    }

    private void tree(LevelChunk chunk, BlockPos base, RandomSource rand) {
        tree(chunk, base, rand, Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState());
    }

    private void tree(LevelChunk chunk, BlockPos base, RandomSource rand, BlockState log, BlockState leaves) {
        leaves = leaves.setValue(BlockStateProperties.PERSISTENT, true); // persistent, so the leaves never decay
        // The trunk is 4 to 6 logs tall.
        int h = 4 + rand.nextInt(3);
        for (int i = 0; i < h; i++) put(chunk, base.above(i), log);
        // Leaves sit from h-2 to h+1 in a 5×5 square with the corners cut (|dx|+|dz| ≤ 3).
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int dy = h - 2; dy <= h + 1; dy++) {
            if (Math.abs(dx) + Math.abs(dz) > 3) continue;
            BlockPos p = base.offset(dx, dy, dz);
            // Ownership is tested before getBlockState, so only positions in this chunk are read.
            // Only air is filled, which keeps the trunk from being overwritten.
            if (owns(chunk, p) && chunk.getBlockState(p).isAir()) put(chunk, p, leaves);
        }
    }
}
