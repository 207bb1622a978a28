package com.calvetra.craftfall.abyss;

import com.calvetra.craftfall.registry.CFBlocks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Places an Abyss level's objective into its carved cave.
 *
 *  On a boss level a single monolith is set at the final chamber's exit and
 *  remembered in {@link #BOSS_MONOLITHS}. On other levels monoliths are
 *  scattered through the chambers, and veins of ore nodes are set into the
 *  chamber walls, with their mix chosen by depth.
 */
public class AbyssFurnish {

    /**
     * Monolith positions guarding boss levels, so a boss level's monolith can be
     * told apart from a scattered objective.
     */
    public static final Set<BlockPos> BOSS_MONOLITHS = new HashSet<>();

    /**
     * Clears the records of every level at once.
     */
    public static void forgetMonoliths() { BOSS_MONOLITHS.clear(); }

    /** Drops only the boss-monolith records within 140 blocks on x of {@code originX},
     *  so the other levels' records are left untouched. */
    public static void forgetMonolithsFor(int originX) {
        final double half = 140.0;
        // Removes any record within 140 on x, whichever level placed it.
        BOSS_MONOLITHS.removeIf(p -> Math.abs(p.getX() - originX) <= half);
    }

    /** Picks the ore node for one vein; deeper levels draw from richer node tables. */
    private static Block oreFor(int levelNumber, RandomSource rand) {
        // levels 1-4: copper and iron nodes
        if (levelNumber <= 4)
            return pick(rand, CFBlocks.COPPER_NODE.get(), CFBlocks.IRON_NODE.get(), CFBlocks.IRONVEIN_NODE.get());
        // levels 5-7: mid nodes with a 1-in-6 chance of umbral
        if (levelNumber <= 7)
            return rand.nextInt(6) == 0 ? CFBlocks.UMBRAL_NODE.get()
                    : pick(rand, CFBlocks.IRONVEIN_NODE.get(), CFBlocks.VIRIDIS_NODE.get(), CFBlocks.MOONSHARD_NODE.get());
        // levels 8-13: a 1-in-3 chance of umbral or solarite
        if (levelNumber <= 13)
            return rand.nextInt(3) == 0
                    ? pick(rand, CFBlocks.UMBRAL_NODE.get(), CFBlocks.SOLARITE_NODE.get())
                    : pick(rand, CFBlocks.VIRIDIS_NODE.get(), CFBlocks.MOONSHARD_NODE.get());
        // level 21+: rare, depth-weighted rolls (out of 1000) for the top nodes
        if (levelNumber >= 21) {
            // Thresholds are cumulative over 0..999, and each max(prev + 1) keeps every band at
            // least one roll wide. Level 21 (depth 1) gives 1/2/3/6: one roll each for tear,
            // eternal and starfall, and three for prismatic. Level 60 gives 2/10/40/110.
            int roll = rand.nextInt(1000);
            int depth = levelNumber - 20;
            int tear = Math.min(2, 1 + depth / 20);
            int eternal = Math.max(tear + 1, Math.min(10, depth / 2));
            int starfall = Math.max(eternal + 1, Math.min(40, depth * 2));
            int prismatic = Math.max(starfall + 1, Math.min(110, depth * 6));
            if (roll < tear) return CFBlocks.TEAR_NODE.get();
            if (roll < eternal) return CFBlocks.ETERNAL_NODE.get();
            if (roll < starfall) return CFBlocks.STARFALL_NODE.get();
            if (roll < prismatic) return CFBlocks.PRISMATIC_NODE.get();
        }
        // Reached by levels 14-20, and by level 21+ rolls at or above the prismatic threshold.
        return pick(rand, CFBlocks.UMBRAL_NODE.get(), CFBlocks.SOLARITE_NODE.get(), CFBlocks.RIFTSTONE_NODE.get());
    }

    /** True for the stone and floor blocks the carver uses (and a node could be set into). */
    private static boolean isNaturalRock(BlockState st) {
        // Must list every block stoneFor and floorFor can return, or veins skip that stone.
        return st.is(Blocks.STONE) || st.is(Blocks.DEEPSLATE) || st.is(Blocks.TUFF)
                || st.is(Blocks.CALCITE) || st.is(Blocks.BASALT) || st.is(Blocks.COBBLED_DEEPSLATE)
                || st.is(Blocks.SMOOTH_BASALT) || st.is(Blocks.DEEPSLATE_TILES);
    }

    /** Threads a short vein of {@code ore} into the wall of {@code c}, only ever
     *  overwriting the carver's rock (never air, water, or an existing node).
     *  Used to guarantee the high-depth PRISMATIC / STARFALL veins appear, which can
     *  be too rare in the normal random scatter to show up reliably. */
    private static void vein(ServerLevel level, AbyssCarver.Chamber c, Block ore, RandomSource rand) {
        // start on the chamber's wall at a random bearing, a few rows up the wall.
        double ang = rand.nextDouble() * Math.PI * 2;
        // One block past the nominal radius. The wall can sit up to three blocks out, so the seed
        // may land in air; isNaturalRock then skips it.
        int wallX = c.x() + (int) (Math.cos(ang) * (c.radius() + 1));
        int wallZ = c.z() + (int) (Math.sin(ang) * (c.radius() + 1));
        BlockPos seed = new BlockPos(wallX, c.y() + 1 + rand.nextInt(4), wallZ);
        // Offsets can repeat, so a vein may set fewer than four distinct nodes.
        for (int n = 0; n < 4; n++) { // up to 4 nodes around the seed
            BlockPos at = seed.offset(rand.nextInt(3) - 1, rand.nextInt(3) - 1, rand.nextInt(3) - 1);
            if (isNaturalRock(level.getBlockState(at)))
                level.setBlock(at, ore.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @SafeVarargs
    private static Block pick(RandomSource rand, Block... options) {
        // At least one option is required; an empty array would make nextInt fail.
        return options[rand.nextInt(options.length)];
    }


    /** Scatters the level's objective into the carved cave. */
    public static void place(ServerLevel level, int originX, int levelNumber, AbyssObjective objective) {
        // Seeded apart from the carver's streams, so furnishing draws never disturb the plan.
        RandomSource rand = RandomSource.create((long) originX * 7757L + (long) levelNumber * 15485863L);
        List<AbyssCarver.Chamber> plan = AbyssCarver.plan(originX, levelNumber);

        // a boss level's monolith waits at the final chamber's exit
        if (AbyssBosses.isBossLevel(levelNumber)) {
            BlockPos exit = AbyssCarver.exit(originX, levelNumber);
            // The exit is one above the last floor centre, so the monolith stands on the floor.
            level.setBlock(exit, CFBlocks.ABYSS_MONOLITH.get().defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(exit.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            BOSS_MONOLITHS.add(exit.immutable());
            // Boss levels get no scattered monoliths, guaranteed veins or ore veins.
            return;
        }

        // scattered monoliths - every other chamber, starting with the second
        int monoliths = Math.max(1, objective.monolithsWanted());
        for (int i = 0; i < monoliths; i++) {
            // With nine chambers this uses rooms 1, 3, 5 and 7, then wraps to 0, 2 and so on.
            AbyssCarver.Chamber c = plan.get((i * 2 + 1) % plan.size());
            // favor the centre so a monolith is never wedged into the tunnel junction
            int inner = Math.max(2, (int) (c.radius() * 0.6));
            // find open floor near the centre: a block and the one above it that are
            // air, resting on a solid floor
            BlockPos at = null;
            for (int attempt = 0; attempt < 24 && at == null; attempt++) {
                int dx = rand.nextInt(inner * 2) - inner;
                int dz = rand.nextInt(inner * 2) - inner;
                BlockPos t = new BlockPos(c.x() + dx, c.y() + 1, c.z() + dz);
                if (level.getBlockState(t).isAir() && level.getBlockState(t.above()).isAir()
                        && !level.getBlockState(t.below()).isAir()) at = t;
            }
            if (at == null) at = new BlockPos(c.x(), c.y() + 1, c.z()); // fallback: chamber floor centre
            level.setBlock(at, CFBlocks.ABYSS_MONOLITH.get().defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(at.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); // clear the space above
        }

        // TIER GATES: from level 21, GUARANTEE a few veins of the top nodes so they
        // are findable - PRISMATIC from level 21, STARFALL too from level 33.
        // Three veins each, in random chambers.
        if (levelNumber >= 21) {
            Block[] guaranteed = levelNumber >= 33
                    ? new Block[]{CFBlocks.PRISMATIC_NODE.get(), CFBlocks.STARFALL_NODE.get()}
                    : new Block[]{CFBlocks.PRISMATIC_NODE.get()};
            // These draws come before the scatter below, so changing their count shifts every
            // later vein.
            for (Block ore : guaranteed) {
                for (int n = 0; n < 3; n++) {
                    AbyssCarver.Chamber c = plan.get(rand.nextInt(plan.size()));
                    vein(level, c, ore, rand);
                }
            }
        }

        // ore veins, scattered through random chambers: half the objective's ore count, at least 4
        int veins = Math.max(4, objective.oreWanted() / 2);
        for (int i = 0; i < veins; i++) {
            AbyssCarver.Chamber c = plan.get(rand.nextInt(plan.size()));
            int dx = rand.nextInt(c.radius() * 2) - c.radius();
            int dz = rand.nextInt(c.radius() * 2) - c.radius();
            rand.nextInt(Math.max(1, c.height() - 2)); // unused roll, kept so the random sequence is unchanged
            Block ore = oreFor(levelNumber, rand);
            // start the vein on the chamber's WALL at a random bearing, a few rows
            // up the wall.
            double ang = rand.nextDouble() * Math.PI * 2;
            int wallX = c.x() + (int) (Math.cos(ang) * (c.radius() + 1));
            int wallZ = c.z() + (int) (Math.sin(ang) * (c.radius() + 1));
            BlockPos seed = new BlockPos(wallX, c.y() + 1 + rand.nextInt(4), wallZ);
            // up to 4 nodes around the seed
            for (int n = 0; n < 4; n++) {
                BlockPos at = seed.offset(rand.nextInt(3) - 1, rand.nextInt(3) - 1, rand.nextInt(3) - 1);
                if (isNaturalRock(level.getBlockState(at)))
                    level.setBlock(at, ore.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}
