package com.calvetra.craftfall.world;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rewrites a plate's surface layer to a new block, spread over many ticks
 * so the work is not done in a single one.
 */
public class SurfacePainter {

	private int originX = 0;

	/** Blocks rewritten per tick. */
	private static final int BLOCKS_PER_TICK = 900;

	/**
	 * Only blocks in this set are rewritten. A new surface block must be listed here, or a later
	 * repaint will leave it in place.
	 */
	private static final Set<Block> KNOWN_SURFACES = Set.of(Blocks.GRASS_BLOCK, Blocks.NETHERRACK, Blocks.SNOW_BLOCK, Blocks.MOSS_BLOCK, Blocks.CRIMSON_NYLIUM, Blocks.WARPED_NYLIUM, Blocks.PODZOL, Blocks.MYCELIUM, Blocks.SOUL_SOIL, Blocks.BASALT, Blocks.GRAY_CONCRETE_POWDER, Blocks.GLASS, Blocks.BLACK_CONCRETE, Blocks.IRON_BLOCK, Blocks.RED_CONCRETE, Blocks.SCULK, Blocks.YELLOW_CONCRETE, Blocks.CRYING_OBSIDIAN);

	private final Deque<BlockPos> queue = new ArrayDeque<>();
	private BlockState target = Blocks.GRASS_BLOCK.defaultBlockState();

	/** How many ticks a repaint keeps retrying positions in unloaded chunks
	 *  before it drops the rest. */
	private static final int RETRY_WINDOW = 2_400;
	private int expiresAt = 0;

	/** Schedule this plate for repainting with the new surface block. */
	public void repaint(ServerLevel level, Block surface, int originX) {
		this.originX = originX;
		this.target = surface.defaultBlockState();
		// 2,400 ticks is two minutes at 20 per second.
		this.expiresAt = level.getServer().getTickCount() + RETRY_WINDOW;
		// A new repaint drops whatever is left of the one before it.
		queue.clear();
		// 93 by 93 = 8,649 positions. With every chunk loaded, that takes 10 ticks at 900 a tick.
		for (int x = originX - CFWorld.PLATE_HALF; x <= originX + CFWorld.PLATE_HALF; x++) {
			for (int z = -CFWorld.PLATE_HALF; z <= CFWorld.PLATE_HALF; z++) {
				queue.add(new BlockPos(x, 64, z));
			}
		}
	}

	/** Advance the repaint by up to {@link #BLOCKS_PER_TICK} blocks. */
	public void tick(ServerLevel level) {
		if (queue.isEmpty()) return;
		int budget = BLOCKS_PER_TICK;
		// Positions in unloaded chunks are requeued, but at most one full lap
		// of the queue is skipped per tick.
		int skipped = 0;
		// Skipped positions use budget too. Once more positions have been skipped than remain
		// queued, the tick ends.
		while (budget-- > 0 && !queue.isEmpty() && skipped <= queue.size()) {
			BlockPos pos = queue.poll();
			if (!level.isLoaded(pos)) {
				// Retry later while the window is still open.
				if (level.getServer().getTickCount() < expiresAt) {
					// Past the window, an unloaded position is dropped instead of requeued.
					queue.addLast(pos);
					skipped++;
				}
				continue;
			}
			BlockState current = level.getBlockState(pos);
			// Only replace the known surface blocks.
			// Anything else (structures, player work) is left alone.
			if (KNOWN_SURFACES.contains(current.getBlock())) {
				// Compares blocks, not states, so a block that already matches keeps its current
				// state.
				if (current.getBlock() != target.getBlock()) {
					level.setBlock(pos, target, 2); // flag 2 = client sync only, no neighbour updates
				}
			}
		}
		// drop whatever is left once the retry window has passed
		if (!queue.isEmpty() && level.getServer().getTickCount() >= expiresAt)
			queue.clear();
	}

	/** Whether a repaint is still in progress. */
	public boolean isBusy() {
		return !queue.isEmpty();
	}
}
