/*
 * Builds the Sanctum room, a 23-by-23 walled square centred on x=0, z=0, one chunk at a time as
 * each chunk loads. onChunkLoad skips chunks outside the square, then carves a chunk whose probed
 * floor block is air or that DimensionVersion calls stale, and marks it carved. The carve runs
 * between CarveGuard.begin and end. Only the chunk holding the origin also queues altar then
 * furnish through CarveGuard.later, and both write into all four chunks around the origin (x and z
 * from -10 to 10).
 */
package com.calvetra.craftfall.world;

import com.calvetra.craftfall.registry.CFBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Builds the Sanctum room (see {@link CFWorld}) around the origin as its chunks load.
 *
 * <p>A chunk overlapping the room is carved when its floor is still air or when
 * {@link DimensionVersion} reports it stale, and is then marked carved. When the chunk
 * holding the origin is carved, the altar and furnishings are placed afterwards via
 * {@link CarveGuard#later}.
 */
public class SanctumBuilder {

	/** Block-update flags: send to clients, keep known shapes, suppress drops; no neighbour updates. */
	private static final int FLAG = 50;
	/**
	 * Half-width of the room: blocks with |x| or |z| equal to 11 are wall, anything beyond is
	 * never touched.
	 */
	private static final int RADIUS = 11;
	/**
	 * Floor level; carve lays a subfloor at y39 and a ceiling at y48.
	 */
	private static final int ORIGIN_Y = 40;

	@SubscribeEvent
	public void onChunkLoad(ChunkEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		if (!level.dimension().equals(CFWorld.SANCTUM)) return;
		int minX = event.getChunk().getPos().getMinBlockX();
		int minZ = event.getChunk().getPos().getMinBlockZ();
		// Overlap test between the chunk's 16-block span and -11..11, e.g. minX=16 is skipped
		// while minX=-16 (covering -16..-1) passes.
		if (minX > RADIUS || minX + 15 < -RADIUS || minZ > RADIUS || minZ + 15 < -RADIUS) return;

		// Build when the chunk's floor is empty or it was carved by an older version.
		if (level.getBlockState(new BlockPos(Math.max(minX, -RADIUS), ORIGIN_Y, Math.max(minZ, -RADIUS))).isAir()
				|| DimensionVersion.stale(level, minX, minZ)) {
			// When begin returns false the chunk is neither carved nor marked; end sits in finally
			// so it still runs if carve throws.
			if (!CarveGuard.begin()) return;
			try {
				carve(level, minX, minZ);
				DimensionVersion.markCarved(level, minX, minZ);
			} finally {
				CarveGuard.end();
			}
			// True only for the chunk whose span includes 0 on both axes, i.e. minX=0 and minZ=0.
			if (0 >= minX && 0 <= minX + 15 && 0 >= minZ && 0 <= minZ + 15) {
				CarveGuard.later(() -> { altar(level); furnish(level); });
			}
		}
	}

	private void carve(ServerLevel level, int minX, int minZ) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int x = minX; x < minX + 16; x++) {
			for (int z = minZ; z < minZ + 16; z++) {
				// Clips the chunk to the square; chunks at minX=-16 only get columns -11..-1.
				if (Math.abs(x) > RADIUS || Math.abs(z) > RADIUS) continue;
				boolean edge = Math.abs(x) == RADIUS || Math.abs(z) == RADIUS;

				p.set(x, ORIGIN_Y - 1, z);
				level.setBlock(p, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);

				// Floor blocks at a distance between 7.6 and 8.8 from the origin form a brick
				// ring, e.g. (8,0) at 8.0 is brick, (0,9) at 9.0 is not.
				double radial = Math.sqrt(x * x + z * z);
				p.set(x, ORIGIN_Y, z);
				level.setBlock(p,
						edge ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
								: radial > RADIUS - 3.4 && radial < RADIUS - 2.2
										? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
										: Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
						FLAG);
				if (edge) {
					for (int y = ORIGIN_Y + 1; y <= ORIGIN_Y + 7; y++) {
						p.set(x, y, z);
						// At y43 a wall block whose |x|+|z| is a multiple of 5 becomes tiles, e.g.
						// (11,4) with sum 15.
						boolean window = y == ORIGIN_Y + 3 && (Math.abs(x) + Math.abs(z)) % 5 == 0;
						level.setBlock(p,
								window ? Blocks.DEEPSLATE_TILES.defaultBlockState()
										: Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
								FLAG);
					}
				}
				// The ceiling covers every column of the square, walls included.
				p.set(x, ORIGIN_Y + 8, z);
				level.setBlock(p, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
			}
		}
	}

	private void furnish(ServerLevel level) {
		int inner = RADIUS - 2;
		int floor = ORIGIN_Y;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

		// Amethyst along the inside of the walls.
		for (int z = -inner; z <= inner; z++) {
			// With inner=9 this leaves z=-5, 0 and 5 on the x=±10 walls.
			if (Math.abs(z) % 5 != 0) continue;
			for (int side = -1; side <= 1; side += 2) {
				int x = side * (RADIUS - 1);
				p.set(x, floor + 1, z);
				level.setBlock(p, Blocks.AMETHYST_BLOCK.defaultBlockState(), FLAG);
				p.set(x, floor + 2, z);
				level.setBlock(p, Blocks.BUDDING_AMETHYST.defaultBlockState(), FLAG);
			}
		}
		for (int x = -inner; x <= inner; x++) {
			if (Math.abs(x) % 5 != 0) continue;
			for (int side = -1; side <= 1; side += 2) {
				int z = side * (RADIUS - 1);
				p.set(x, floor + 1, z);
				level.setBlock(p, Blocks.AMETHYST_BLOCK.defaultBlockState(), FLAG);
			}
		}

		// A soul-fire hearth in each quadrant.
		int hearth = RADIUS - 3;
		// Four 3-by-3 basalt hearths replace the floor around (±8,±8), each with soul soil at its
		// centre and soul fire above.
		for (int quadrantX = -1; quadrantX <= 1; quadrantX += 2) {
			for (int quadrantZ = -1; quadrantZ <= 1; quadrantZ += 2) {
				for (int dx = -1; dx <= 1; dx++) {
					for (int dz = -1; dz <= 1; dz++) {
						p.set(quadrantX * hearth + dx, floor, quadrantZ * hearth + dz);
						level.setBlock(p, Blocks.POLISHED_BASALT.defaultBlockState(), FLAG);
					}
				}
				p.set(quadrantX * hearth, floor, quadrantZ * hearth);
				level.setBlock(p, Blocks.SOUL_SOIL.defaultBlockState(), FLAG);
				p.set(quadrantX * hearth, floor + 1, quadrantZ * hearth);
				level.setBlock(p, Blocks.SOUL_FIRE.defaultBlockState(), FLAG);
			}
		}

		// Soul lanterns hanging from chains below the ceiling.
		int span = RADIUS - 3;
		// Eight hanging points: (0,±8), (±8,0) and the four (±5,±5).
		int[][] centers = {{0, span}, {0, -span}, {span, 0}, {-span, 0},
				{span - 3, span - 3}, {-(span - 3), span - 3}, {span - 3, -(span - 3)}, {-(span - 3), -(span - 3)}};
		for (int[] center : centers) {
			for (int y = 7; y >= 6; y--) {
				p.set(center[0], floor + y, center[1]);
				level.setBlock(p, Blocks.CHAIN.defaultBlockState(), FLAG);
			}
			// Chains fill y47 and y46, so the lantern hangs directly beneath them at y45.
			p.set(center[0], floor + 7 - 2, center[1]);
			level.setBlock(p, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), FLAG);
		}

	}

	private void altar(ServerLevel level) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				p.set(x, ORIGIN_Y, z);
				level.setBlock(p, Math.abs(x) == 2 || Math.abs(z) == 2
						? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
						: Blocks.POLISHED_BLACKSTONE.defaultBlockState(), FLAG);
				// Clears three blocks above the 5-by-5 dais so the altar block placed next stands
				// in open air.
				for (int y = 1; y <= 3; y++) {
					p.set(x, ORIGIN_Y + y, z);
					level.setBlock(p, Blocks.AIR.defaultBlockState(), FLAG);
				}
			}
		}
		p.set(0, ORIGIN_Y + 1, 0);
		// Placed with flags 3, so unlike the other blocks it updates neighbours as well as
		// clients.
		level.setBlock(p, CFBlocks.REBIRTH_ALTAR.get().defaultBlockState(), 3);
	}
}
