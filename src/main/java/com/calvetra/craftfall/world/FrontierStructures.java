package com.calvetra.craftfall.world;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Deterministic landmark placement. The site is a pure function of the
 * chunk's grid cell; the chunk that contains the site builds it, with a
 * structure chosen by the site's quadrant.
 */
public class FrontierStructures {
    private static final int FLAG = 48;
    /**
     * At most one landmark per 150 by 150 cell.
     */
    private static final int CELL = 150;

    /** Every landmark site built so far. */
    public static final Set<BlockPos> SITES = Collections.synchronizedSet(new LinkedHashSet<>());

    public static void maybeBuild(ServerLevel level, int minX, int minZ) {
        final int cx = Math.floorDiv(minX, CELL);
        final int cz = Math.floorDiv(minZ, CELL);
        // Seeded by the cell only, so every chunk in the cell draws the same site and the same
        // later values.
        final RandomSource rand = RandomSource.create(cx * 8934571L + cz * 2748319L);

        // Offsets 30 to 119 keep sites in adjacent cells at least 61 apart.
        final int ox = cx * CELL + 30 + rand.nextInt(90);
        final int oz = cz * CELL + 30 + rand.nextInt(90);
        // Exactly one 16-wide chunk contains the site, so only that chunk builds it.
        if (ox < minX || ox >= minX + 16 || oz < minZ || oz >= minZ + 16) {
            return; // not ours to place — the owning chunk builds it
        }
        // Landmarks appear only within 420 of the origin on both axes.
        if (Math.abs(ox) > 420 || Math.abs(oz) > 420) {
            return;
        }
        final int y = FrontierBuilder.heightAt(ox, oz);
        // Recorded even when the quadrant has no structure. Iterating a synchronized set needs a
        // block synchronized on it.
        SITES.add(new BlockPos(ox, y, oz));
        switch (FrontierBuilder.quadrantAt(ox, oz)) {
            case PLAINS -> waystone(level, ox, y, oz, rand);
            case DESERT -> buriedHall(level, ox, y, oz, rand);
            case NETHER -> bastion(level, ox, y, oz, rand);
            case END -> obelisk(level, ox, y, oz, rand);
            default -> {
            }
        }
    }

    private static void waystone(ServerLevel level, int x, int y, int z, RandomSource rand) {
        // a stack of mossy cobblestone topped by a sea lantern, ringed by rubble
        for (int i = 0; i < 9; i++) {
            level.setBlock(new BlockPos(x, y + i, z), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), FLAG);
        }
        level.setBlock(new BlockPos(x, y + 9, z), Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
        // Twelve stones at 30-degree steps, radius 6 truncated toward zero.
        for (int a = 0; a < 12; a++) {
            final double ang = a * (Math.PI / 6);
            final int px = x + (int) (Math.cos(ang) * 6);
            final int pz = z + (int) (Math.sin(ang) * 6);
            final int py = FrontierBuilder.heightAt(px, pz);
            final int h = 1 + rand.nextInt(3);
            for (int i = 0; i < h; i++) {
                level.setBlock(new BlockPos(px, py + i, pz), Blocks.COBBLESTONE.defaultBlockState(), FLAG);
            }
        }
    }

    private static void buriedHall(ServerLevel level, int x, int y, int z, RandomSource rand) {
        // Sits mostly buried: only dy 1 and 2 stand above the surface y, and the stair hole, whose
        // top step is at the surface, is the way in.
        // The shell is 23 by 31 and spans dy -6 to 2. The floor layer is dy -5.
        final int w = 11, d = 15, h = 6;
        final BlockState wall = Blocks.CUT_SANDSTONE.defaultBlockState();
        final BlockState floor = Blocks.SMOOTH_SANDSTONE.defaultBlockState();
        for (int dx = -w; dx <= w; dx++) {
            for (int dz = -d; dz <= d; dz++) {
                for (int dy = -h; dy <= 2; dy++) {
                    final BlockPos p = new BlockPos(x + dx, y + dy, z + dz);
                    final boolean shell = Math.abs(dx) == w || Math.abs(dz) == d || dy == -h || dy == 2;
                    level.setBlock(p, shell ? wall : (dy == -h + 1 ? floor : Blocks.AIR.defaultBlockState()), FLAG);
                }
            }
        }
        // entrance opening + ascending stair at the -z end
        for (int dy = -h + 2; dy <= -h + 5; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                level.setBlock(new BlockPos(x + dx, y + dy, z - d), Blocks.AIR.defaultBlockState(), FLAG);
            }
        }
        // Each step is one block higher and one block further out, six in all.
        for (int step = 0; step < 6; step++) {
            for (int dx = -2; dx <= 2; dx++) {
                level.setBlock(new BlockPos(x + dx, y - h + 1 + step, z - d - 1 - step),
                    Blocks.SANDSTONE_STAIRS.defaultBlockState(), FLAG);
            }
        }
        // lanterns along both long walls
        for (int dz = -d + 3; dz < d; dz += 5) {
            level.setBlock(new BlockPos(x - w + 1, y - h + 4, z + dz), Blocks.LANTERN.defaultBlockState(), FLAG);
            level.setBlock(new BlockPos(x + w - 1, y - h + 4, z + dz), Blocks.LANTERN.defaultBlockState(), FLAG);
        }
    }

    private static void bastion(ServerLevel level, int x, int y, int z, RandomSource rand) {
        // four corner towers and a crenellated curtain wall over a
        // deck of polished blackstone
        final int w = 14, d = 14, h = 12;
        final BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        final BlockState trim = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        for (int dx = -w; dx <= w; dx++) {
            for (int dz = -d; dz <= d; dz++) {
                level.setBlock(new BlockPos(x + dx, y, z + dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), FLAG);
                final boolean rim = Math.abs(dx) == w || Math.abs(dz) == d;
                if (rim) {
                    for (int dy = 1; dy <= h; dy++) {
                        // Java % gives 0 for even negatives and -1 for odd ones, so gaps alternate
                        // correctly on both sides of the centre.
                        final boolean crenel = dy == h && (dx + dz) % 2 == 0;
                        level.setBlock(new BlockPos(x + dx, y + dy, z + dz),
                            crenel ? Blocks.AIR.defaultBlockState() : wall, FLAG);
                    }
                }
            }
        }
        // four corner towers, each topped with a shroomlight
        for (int sx : new int[]{-w, w}) {
            for (int sz : new int[]{-d, d}) {
                for (int dy = 1; dy <= h + 7; dy++) {
                    for (int ax = -1; ax <= 1; ax++) {
                        for (int az = -1; az <= 1; az++) {
                            level.setBlock(new BlockPos(x + sx + ax, y + dy, z + sz + az),
                                dy % 4 == 0 ? trim : wall, FLAG);
                        }
                    }
                }
                level.setBlock(new BlockPos(x + sx, y + h + 8, z + sz),
                    Blocks.SHROOMLIGHT.defaultBlockState(), FLAG);
            }
        }
        // gate: carve a passage low in the -z wall
        for (int dy = 1; dy <= 4; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                level.setBlock(new BlockPos(x + dx, y + dy, z - d), Blocks.AIR.defaultBlockState(), FLAG);
            }
        }
    }

    private static void obelisk(ServerLevel level, int x, int y, int z, RandomSource rand) {
        // a tapering purpur spire with an end rod crown
        final int h = 26 + rand.nextInt(12);
        for (int dy = 0; dy < h; dy++) {
            // Example h = 30: dy 0–15 is a 5x5 ring, 16–24 a 3x3 ring, and 25–29 a single column.
            final int inset = dy > h - 6 ? 0 : (dy > h / 2 ? 1 : 2);
            for (int dx = -inset; dx <= inset; dx++) {
                for (int dz = -inset; dz <= inset; dz++) {
                    // inset == 0 makes the lone column block count as shell.
                    final boolean shell = Math.abs(dx) == inset || Math.abs(dz) == inset || inset == 0;
                    if (shell) {
                        level.setBlock(new BlockPos(x + dx, y + dy, z + dz),
                            (dy % 6 == 0 ? Blocks.PURPUR_PILLAR : Blocks.PURPUR_BLOCK).defaultBlockState(), FLAG);
                    }
                }
            }
        }
        level.setBlock(new BlockPos(x, y + h, z), Blocks.END_ROD.defaultBlockState(), FLAG);
        // a ring of purpur blocks around the spire near its top
        for (int a = 0; a < 8; a++) {
            final double ang = a * (Math.PI / 4);
            // Offsets are truncated toward zero, so diagonal blocks land at 3 rather than 3.5.
            final int px = x + (int) (Math.cos(ang) * 5);
            final int pz = z + (int) (Math.sin(ang) * 5);
            level.setBlock(new BlockPos(px, y + h - 4, pz), Blocks.PURPUR_BLOCK.defaultBlockState(), FLAG);
        }
    }
}
