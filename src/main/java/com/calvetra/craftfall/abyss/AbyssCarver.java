package com.calvetra.craftfall.abyss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Carves each Abyss level as one connected cave.
 *
 *  A level is a chain of wide, irregular chambers, each a big room, joined by
 *  ramped tunnels. Each chamber sits lower than the one before it, so walking
 *  the chain descends. The first chamber is centred on {@code x = originX}.
 */
public class AbyssCarver {

    /** A round room to carve. Shared with {@link AbyssFurnish}. */
    public record Chamber(int x, int y, int z, int radius, int height) {
        /**
         * y is the floor level; hollow lays the floor block at exactly this height.
         */
        public BlockPos floorCentre() { return new BlockPos(x, y, z); }
    }

    /** How many rooms a level is built of: a run of chambers joined by tunnels. */
    private static final int CHAMBERS = 9;

    /** How far each room sits below the one before it. */
    private static final int DROP = 24;

    /** Unworked stone ringing every room, so the carve has edges. */
    private static final int SKIN = 4;

    /** The stone a chamber's shell is cut from; the band shifts with depth and along the chain. */
    private static Block stoneFor(int levelNumber, int chamberIndex) {
        // Integer division means four consecutive levels share an offset. Each room steps one band
        // on, wrapping every five rooms.
        switch ((levelNumber / 4 + chamberIndex) % 5) {
            case 0: return Blocks.STONE;
            case 1: return Blocks.DEEPSLATE;
            case 2: return Blocks.TUFF;
            case 3: return Blocks.CALCITE;
            default: return Blocks.BASALT;
        }
    }

    /** The ground a chamber stands on; the band shifts with depth and along the chain. */
    private static Block floorFor(int levelNumber, int chamberIndex) {
        // Three levels share an offset here, and the cycle is four blocks long. Every result must
        // also appear in AbyssFurnish.isNaturalRock.
        switch ((levelNumber / 3 + chamberIndex) % 4) {
            case 0: return Blocks.COBBLED_DEEPSLATE;
            case 1: return Blocks.TUFF;
            case 2: return Blocks.SMOOTH_BASALT;
            default: return Blocks.DEEPSLATE_TILES;
        }
    }

    /** The rooms this level is carved from, deterministic from the origin and level number so
     *  the carve, the entrance, and the exit all agree. */
    public static List<Chamber> plan(int originX, int levelNumber) {
        // The same origin and level always give the same chambers, so carve, entrance, exit and
        // AbyssFurnish all rebuild an identical plan. Adding or reordering draws here moves every
        // later chamber.
        RandomSource rand = RandomSource.create((long) originX * 341873128712L + (long) levelNumber * 132897987541L);
        List<Chamber> out = new ArrayList<>();
        // Nine rooms dropping 24 each put the first floor at y 188 and the last at 188 - 8 * 24 =
        // -4.
        int x = originX, z = 0, y = 188;
        for (int i = 0; i < CHAMBERS; i++) {
            int radius = 26 + rand.nextInt(16);   // 26..41 - a big room, not a pocket
            int height = 22 + rand.nextInt(12);   // 22..33
            out.add(new Chamber(x, y, z, radius, height));
            // drift for the next room, kept well inside the cave walls
            x += rand.nextInt(49) - 24;
            z += rand.nextInt(49) - 24;
            // Centres stay within originX ± 70 on x and within ± 70 on z.
            x = Math.max(originX - 100 + 30, Math.min(originX + 100 - 30, x));
            z = Math.max(-70, Math.min(70, z));
            y -= DROP;
        }
        return out;
    }

    /** Where the level is entered - just above the first room's floor centre. */
    public static BlockPos entrance(int originX, int levelNumber) {
        return plan(originX, levelNumber).get(0).floorCentre().above();
    }

    /** Where this level yields to the next - just above the last room's floor centre. */
    public static BlockPos exit(int originX, int levelNumber) {
        List<Chamber> plan = plan(originX, levelNumber);
        return plan.get(plan.size() - 1).floorCentre().above();
    }

    /**
     * Carves this level's cave: shells every chamber in stone, hollows them,
     * then joins consecutive chambers with tunnels.
     */
    public static void carve(ServerLevel level, int originX, int levelNumber) {
        List<Chamber> plan = plan(originX, levelNumber);
        // A separate stream for the shroomlights, so lighting never shifts the plan's draws.
        RandomSource rand = RandomSource.create((long) originX * 6364136223846793005L + (long) levelNumber);

        // the stone shell of every room first...
        for (int i = 0; i < plan.size(); i++) shell(level, plan.get(i), stoneFor(levelNumber, i), floorFor(levelNumber, i));
        // ...then every room hollowed out of it...
        for (int i = 0; i < plan.size(); i++) hollow(level, plan.get(i), floorFor(levelNumber, i), rand);
        // ...then the tunnels that thread the rooms into one cave.
        for (int i = 0; i + 1 < plan.size(); i++) ramp(level, plan, plan.get(i), plan.get(i + 1), floorFor(levelNumber, i));
    }

    /**
     * Where the chamber wall is at horizontal offset ({@code dx}, {@code dz}).
     *
     * The nominal radius is fattened or pinched per column, so the chamber walls
     * meander in and out instead of sitting on one circle.
     */
    private static double edgeAt(Chamber c, int dx, int dz) {
        // integer hash of the offset - no floating-point noise in the edge contour
        double wobble = (((long) dx * 73856093L ^ (long) dz * 19349663L) & 0xFF) / 255.0 * 5.0 - 2.0;
        return c.radius() + wobble;
    }

    /**
     * The local ceiling at horizontal distance {@code dist} of a chamber whose
     * side reaches {@code edge} - shared by shell and hollow, so a room is
     * shelled and hollowed to exactly the same roof.
     *
     * The roof is domed: it holds close to the full {@link Chamber#height()}
     * near the centre and drops by up to 30% towards the rim.
     */
    private static int roofAt(Chamber c, double dist, double edge) {
        // t runs from 0 at the centre to 1 at the wall. The max(1, edge) keeps the division away
        // from zero.
        double t = Math.min(1.0, dist / Math.max(1.0, edge));
        // Example for height 30: at t = 1 the drop is 9 (roof 21); at t = 0.5 the drop is (int)
        // 1.125 = 1 (roof 29).
        int drop = (int) (c.height() * 0.3 * (t * t * t));
        return Math.max(8, c.height() - drop); // never lower than 8 blocks
    }

    /** Lays the stone around a chamber: a floor slab and a roof slab over the
     *  room itself, and a solid wall of full height in the ring outside its edge. */
    private static void shell(ServerLevel level, Chamber c, Block stone, Block floor) {
        BlockState rock = stone.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        int outer = c.radius() + SKIN;
        for (int dx = -outer; dx <= outer; dx++) {
            for (int dz = -outer; dz <= outer; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Only columns within radius + SKIN get stone.
                if (dist > outer) continue;

                double edge = edgeAt(c, dx, dz);
                if (dist <= edge) {
                    // over the room itself - floor slab below, roof slab at ITS local height
                    int roof = roofAt(c, dist, edge);
                    // Five rows, from y - 4 up to the floor row; hollow then overwrites the top
                    // row with the floor block.
                    for (int dy = -SKIN; dy <= 0; dy++) {
                        p.set(c.x() + dx, c.y() + dy, c.z() + dz);
                        level.setBlock(p, rock, Block.UPDATE_CLIENTS);
                    }
                    // Four rows starting at the roof row itself, so air stops one row below the
                    // roof.
                    for (int dy = roof; dy < roof + SKIN; dy++) {
                        p.set(c.x() + dx, c.y() + dy, c.z() + dz);
                        level.setBlock(p, rock, Block.UPDATE_CLIENTS);
                    }
                } else {
                    // the skin ringing the room - solid from below the floor to above the roof
                    for (int dy = -SKIN; dy <= c.height() + SKIN; dy++) {
                        p.set(c.x() + dx, c.y() + dy, c.z() + dz);
                        level.setBlock(p, rock, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Hollows a chamber: lays its floor, clears the air up to each column's roof,
     * and scatters shroomlights into the floor.
     */
    private static void hollow(ServerLevel level, Chamber c, Block floor, RandomSource rand) {
        BlockState ground = floor.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        int r = c.radius();
        for (int dx = -r - 3; dx <= r + 3; dx++) {
            for (int dz = -r - 3; dz <= r + 3; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                double edge = edgeAt(c, dx, dz);
                // Uses the same edgeAt and roofAt as shell, so the cleared space matches the stone
                // laid around it.
                if (dist > edge) continue; // beyond this column's wall: stays solid

                p.set(c.x() + dx, c.y(), c.z() + dz);
                level.setBlock(p, ground, Block.UPDATE_CLIENTS);

                // the air up to THIS column's roof - the shape the player walks under
                int roof = roofAt(c, dist, edge);
                for (int dy = 1; dy < roof; dy++) {
                    p.set(c.x() + dx, c.y() + dy, c.z() + dz);
                    // Skips blocks that are already air, which avoids redundant block updates.
                    if (!level.getBlockState(p).isAir())
                        level.setBlock(p, air, Block.UPDATE_CLIENTS);
                }
            }
        }

        // up to 14 shroomlights set into the floor to light the room
        for (int i = 0; i < 14; i++) {
            // Offsets run from -r to r - 1. r is at least 26, so the bound is always positive.
            int dx = rand.nextInt(r * 2) - r, dz = rand.nextInt(r * 2) - r;
            // Draws outside the circle are dropped, not retried, so fewer than 14 may be placed.
            if (dx * dx + dz * dz > r * r) continue;
            p.set(c.x() + dx, c.y(), c.z() + dz);
            level.setBlock(p, Blocks.SHROOMLIGHT.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** True if the point lies within any chamber's radius and height band. */
    private static boolean inAnyChamber(List<Chamber> plan, int x, int y, int z) {
        for (Chamber c : plan) {
            // Covers from two below the floor up to the nominal height, using the plain radius
            // rather than the wobbled edge.
            if (y < c.y() - 2 || y > c.y() + c.height()) continue;
            double dx = x - c.x(), dz = z - c.z();
            if (Math.sqrt(dx * dx + dz * dz) <= c.radius()) return true;
        }
        return false;
    }

    /**
     * Threads a tunnel from one chamber's floor to the next's, sloping where the
     * floors differ - so each level is one connected cave. The walkway gets five
     * blocks of air above it, and outside the rooms it is lined with deepslate.
     */
    private static void ramp(ServerLevel level, List<Chamber> plan, Chamber from, Chamber to, Block floor) {
        BlockState ground = floor.defaultBlockState();
        BlockState rock = Blocks.DEEPSLATE.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Chebyshev distance between centres. Drift never exceeds 24 per axis, so the minimum of
        // 48 below always applies.
        int steps = Math.max(Math.abs(to.x() - from.x()), Math.abs(to.z() - from.z()));
        steps = Math.max(steps, 48); // enough samples that the bore has no gaps

        for (int s = 0; s <= steps; s++) {
            double t = s / (double) steps;
            int x = (int) Math.round(from.x() + (to.x() - from.x()) * t);
            int z = (int) Math.round(from.z() + (to.z() - from.z()) * t);
            // With DROP 24 and 48 steps, the floor moves half a block per sample.
            int y = (int) Math.round(from.y() + (to.y() - from.y()) * t);

            // Tested once per sample centre, so the whole 13-wide cross-section follows that one
            // answer.
            boolean insideRoom = inAnyChamber(plan, x, y, z);

            // a walkway of radius 3.5, with a lining ring out to 6.5 where the
            // tunnel crosses open rock
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > 6.5) continue;
                    boolean walkable = d <= 3.5;
                    // Inside a room the lining is skipped so it cannot wall the room off; the
                    // walkway is still laid.
                    if (!walkable && insideRoom) continue; // inside a room, leave its space open
                    if (walkable) {
                        p.set(x + dx, y, z + dz);
                        level.setBlock(p, ground, Block.UPDATE_CLIENTS);
                        for (int dy = 1; dy <= 5; dy++) {
                            p.set(x + dx, y + dy, z + dz);
                            if (!level.getBlockState(p).isAir())
                                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                        // three blocks of rock under the walkway
                        for (int dy = -3; dy < 0; dy++) {
                            p.set(x + dx, y + dy, z + dz);
                            level.setBlock(p, rock, Block.UPDATE_CLIENTS);
                        }
                    } else {
                        // the tunnel lining, from below the floor to above the bore
                        for (int dy = -3; dy <= 8; dy++) {
                            p.set(x + dx, y + dy, z + dz);
                            level.setBlock(p, rock, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }
}
