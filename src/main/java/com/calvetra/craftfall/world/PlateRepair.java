package com.calvetra.craftfall.world;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.instance.PlateRegistry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Patches holes in the surface layer of occupied plates, in the plate's current event
 * surface.
 *
 * <p>Each call probes {@link #ROWS_PER_PASS} rows per occupied plate and advances a
 * shared cursor, so a plate is walked a few rows at a time. An air surface block is
 * filled, along with any air in the four blocks beneath it.
 */
public class PlateRepair {

	/** Block-update flags: send to clients, keep known shapes, suppress drops; no neighbour updates. */
	private static final int FLAG = 50;

	/**
	 * cursor is static and shared, so every occupied plate repairs the same rows in a pass.
	 */
	private static final int ROWS_PER_PASS = 8;
	private static int cursor = 0;

	public static void tick(MinecraftServer server) {
		ServerLevel level = server.overworld();
		if (!PlateBuilder.isCraftfallWorld(level)) return;

		// Only probe plates that currently have someone standing on them.
		Set<Integer> occupied = new HashSet<>();
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (p.level() != level) continue;
			// The plate is found from the rounded X only. Players in other dimensions were skipped
			// above.
			occupied.add(PlateRegistry.indexAt((int) Math.round(p.getX())));
		}
		if (occupied.isEmpty()) return;

		int plate = 46;
		// Rows run from -46 to 46, which is 93 in all.
		int span = plate * 2 + 1;
		for (int index : occupied) {
			int originX = PlateRegistry.originX(index);
			Block surface = surfaceFor(index);
			for (int i = 0; i < ROWS_PER_PASS; i++) {
				// Wraps around the plate. For example, cursor 88 with i = 7 gives (95 % 93) = 2,
				// so lz = -44.
				int lz = -plate + ((cursor + i) % span);
				repairRow(level, originX, lz, plate, surface);
			}
		}
		// Advances once per call, whatever the number of plates. A full sweep of 93 rows takes 12
		// calls.
		cursor = (cursor + ROWS_PER_PASS) % span;
	}

	/** The plate's current event surface, or grass when it has no event manager. */
	private static Block surfaceFor(int index) {
		BiomeEventManager live = CraftfallHooks.forPlate(index);
		return live == null ? Blocks.GRASS_BLOCK : live.currentSurface();
	}

	private static void repairRow(ServerLevel level, int originX, int lz, int plate, Block surface) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int lx = -plate; lx <= plate; lx++) {
			// The surface is always checked at y64; only air positions are filled.
			pos.set(originX + lx, 64, lz);
			if (!level.getBlockState(pos).isAir()) continue;
			// Only heal columns that are loaded.
			if (!level.isLoaded(pos)) continue;
			// Surface patch plus a short stub beneath: dirt, with deepslate at the bottom.
			level.setBlock(pos, surface.defaultBlockState(), FLAG);
			// y63 to y61 get dirt and y60 gets deepslate, but only where those blocks are air.
			// Existing blocks are kept.
			for (int d = 1; d <= 4; d++) {
				pos.set(originX + lx, 64 - d, lz);
				if (level.getBlockState(pos).isAir()) {
					level.setBlock(pos, d == 4 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.DIRT.defaultBlockState(), FLAG);
				}
			}
		}
	}
}
