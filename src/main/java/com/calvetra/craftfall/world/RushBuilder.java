package com.calvetra.craftfall.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * The shared rush arena: a flat square floor with walls along its edge.
 *
 * <p>Safe to call repeatedly: {@link #buildArena} no-ops if its anchor block is already
 * non-air.
 */
public class RushBuilder {

	/** Block-update flags: send to clients, keep known shapes, suppress drops; no neighbour updates. */
	private static final int FLAG = 50;

	/** Builds the arena centred on {@code originX}, z=0, with its floor at y40. */
	public static void buildArena(ServerLevel level, int originX) {
		// Probe the floor centre and bail if anything is already there.
		if (!level.getBlockState(new BlockPos(originX, 40, 0)).isAir()) return;

		// The area is 69 × 69 columns, with x = originX ± 34 and absolute z ± 34. The floor is
		// y39, the surface is y40 and the walls are y41 to y52.
		int half = 34;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int lx = -half; lx <= half; lx++) {
			for (int lz = -half; lz <= half; lz++) {
				int x = originX + lx;
				boolean edge = Math.abs(lx) == half || Math.abs(lz) == half;

				p.set(x, 39, lz);
				level.setBlock(p, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);

				p.set(x, 40, lz);
				level.setBlock(p,
						edge
								? Blocks.POLISHED_BLACKSTONE.defaultBlockState()
								: Blocks.POLISHED_ANDESITE.defaultBlockState(),
						FLAG);

				// Twelve-block wall on the edge.
				if (edge) {
					for (int y = 41; y <= 52; y++) {
						p.set(x, y, lz);
						level.setBlock(p, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), FLAG);
					}
				}
			}
		}
	}
}
