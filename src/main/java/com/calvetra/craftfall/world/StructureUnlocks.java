/*
 * Every 40 server ticks in a Craftfall world with someone in the overworld, walks the registered
 * plates and, for each plate whose owner is online, runs a sweep that turns leftover gate-pad
 * blocks back into grass and air and clears stray teleporters and crucibles, sparing the hub gate
 * at originX-37, z -37. The static SWEPT set and PASSES counter carry sweep progress from one pass
 * to the next and are shared by every instance; resetSweep empties both. Every 200 ticks the gate
 * labels are refreshed as well. The pad builders each stand one kind of gate, or the crucible, at
 * a fixed offset from the plate origin.
 */
package com.calvetra.craftfall.world;

import com.calvetra.craftfall.block.CrucibleBlock;
import com.calvetra.craftfall.block.TeleporterBlock;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.registry.CFBlocks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Sweeps leftover gate structures off the plates of online players and
 * holds the builders for the unlock pads.
 */
public class StructureUnlocks {

	/**
	 * 50 = 2 + 16 + 32; the 1 bit is left out, which is what keeps neighbour block updates off.
	 */
	private static final int FLAG = 50;  // client sync, no neighbour or shape updates, no drops

	/** Half-width of the area swept around each plate's origin. */
	private static final int  LEGACY_HALF = 58;

	/** Which plates this process has already swept. Not persisted: a
	 *  restart runs the sweep again. */
	private static final Set<Integer> SWEPT = new HashSet<>();

	/** Per plate: how many passes the sweep has made so far. A plate whose
	 *  chunks never all load must not be swept forever. */
	private static final Map<Integer, Integer> PASSES = new HashMap<>();

	/**
	 * Forget which plates were swept, so the next passes sweep them again.
	 */
	public static void resetSweep() {
		// Both are cleared so a plate that is swept again starts from zero passes and gets the
		// full MAX_PASSES allowance.
		SWEPT.clear();
		PASSES.clear();
	}

	/** Blocks the old gate pads were built from. */
	private static final Set<Block> LEGACY_PAD = Set.of(
			Blocks.POLISHED_BLACKSTONE, Blocks.POLISHED_BLACKSTONE_BRICKS,
			Blocks.POLISHED_BLACKSTONE_BRICK_WALL, Blocks.CHISELED_POLISHED_BLACKSTONE,
			Blocks.DEEPSLATE_TILES, Blocks.SOUL_LANTERN, Blocks.MOSSY_COBBLESTONE,
			Blocks.MOSSY_STONE_BRICKS, Blocks.POLISHED_DEEPSLATE, Blocks.DEEPSLATE_BRICK_WALL);

	/** Passes a plate gets before it counts as swept even with chunks
	 *  still unloaded. */
	private static final int MAX_PASSES = 20;

	@SubscribeEvent
	public void onServerTick(ServerTickEvent.Post event) {
		if (event.getServer().getTickCount() % 40 != 0) return;   // every 2 s

		ServerLevel overworld = event.getServer().overworld();
		if (!PlateBuilder.isCraftfallWorld(overworld)) return;
		// Passes run only while at least one player is in the overworld itself; owners who are
		// online only in another dimension do not trigger one.
		if (overworld.players().isEmpty()) return;

		// Each registry entry maps a player UUID to a plate index; the lookup gives null for
		// offline players, whose plates wait until they are back online.
		for (Map.Entry<UUID, Integer> e : PlateRegistry.all(overworld.getServer()).entrySet()) {
			ServerPlayer owner = overworld.getServer().getPlayerList().getPlayer(e.getKey());
			if (owner == null) continue;				// only plates whose owner is online
			int index = e.getValue();
			// Plates are laid out along X only: the index gives the origin X, and every Z used
			// below is absolute and centred on 0.
			int originX = PlateRegistry.originX(index);

			clearOldGates(overworld, originX, index);
			// Since 200 is a multiple of 40, this fires on every fifth pass, every 10 seconds, and
			// it keeps running after the plate is swept.
			if (overworld.getServer().getTickCount() % 200 == 0)
				GateLabels.refresh(overworld, originX);
		}
	}

	/**
	 * Turn leftover pad blocks around the plate back into grass and air, and
	 * strip any teleporter or crucible other than the hub gate. The plate is
	 * marked swept once every chunk was loaded or after {@link #MAX_PASSES}.
	 */
	private void clearOldGates(ServerLevel level, int originX, int index) {
		// Once a plate is swept it costs nothing more until resetSweep or a restart.
		if (SWEPT.contains(index)) return;
		// The pad sweep leaves the 5x5 around this hub anchor, and strip never replaces this one
		// block.
		var hub = new net.minecraft.core.BlockPos(originX - 37, 65, -37);
		// Set to false whenever a column's chunk is unloaded, so a plate counts as fully swept
		// only after a pass that reached every column.
		boolean whole = true;

		// -58..58 covers 117 x 117 = 13,689 columns per pass, each reading up to six block states
		// between y 64 and 68.
		for (int lx = -LEGACY_HALF; lx <= LEGACY_HALF; lx++) {
			for (int z = -LEGACY_HALF; z <= LEGACY_HALF; z++) {
				var at = new net.minecraft.core.BlockPos(originX + lx, 65, z);
				// Skipped columns get another chance on the next pass; only loaded chunks are read
				// or written.
				if (!level.hasChunkAt(at)) { whole = false; continue; }

				// The hub gate's own pad is left standing.
				boolean onGatePad = Math.abs(originX + lx - hub.getX()) <= 2
						&& Math.abs(z - hub.getZ()) <= 2;
				// Example: the hub sits at originX-37, so column lx = -35 is 2 away and kept,
				// while lx = -34 is 3 away and swept.
				if (!onGatePad) {
					// Scans y 64 to 68; a pad block at the floor (dy 0) becomes grass so the plate
					// surface stays solid, and any pad block above becomes air. Blocks outside
					// LEGACY_PAD are left untouched.
					for (int dy = 0; dy <= 4; dy++) {
						var loose = new net.minecraft.core.BlockPos(originX + lx, 64 + dy, z);
						if (!LEGACY_PAD.contains(level.getBlockState(loose).getBlock())) continue;
						level.setBlock(loose, dy == 0 ? net.minecraft.world.level.block.Blocks.GRASS_BLOCK.defaultBlockState()
								: net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), FLAG);
					}
				}

				// Only y 65, the pads' anchor height, is checked; a stray teleporter or crucible
				// inside the hub's 5x5 is still stripped unless it is the hub block itself.
				if (!at.equals(hub)) {
					Block b = level.getBlockState(at).getBlock();
					if (b instanceof TeleporterBlock || b instanceof CrucibleBlock)
						strip(level, originX, lx, z, hub);
				}
			}
		}

		// merge starts the count at 1 on a plate's first pass and adds one on each later pass.
		int passes = PASSES.merge(index, 1, Integer::sum);
		// With a pass every 40 ticks while the owner is online, an incomplete sweep stops after 20
		// passes, at least 40 seconds; removing the counter leaves PASSES holding only plates
		// still in progress.
		if (whole || passes >= MAX_PASSES) {
			SWEPT.add(index);
			PASSES.remove(index);
		}
	}

	/** Clear a 7x7, five-high block around a stray gate, leaving grass as
	 *  the floor where it lies on the plate. */
	private void strip(ServerLevel level, int originX, int lx, int z, net.minecraft.core.BlockPos hub) {
		// Walks the 7x7 columns from lx-3 to lx+3 and z-3 to z+3 around the stray block, in
		// plate-local X so the on-plate test can compare directly against PLATE_HALF.
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {

				int plateX = lx + dx, plateZ = z + dz;
				// Columns past the plate edge get air even at y 64, so they are left with no floor
				// block.
				boolean onPlate = Math.abs(plateX) <= CFWorld.PLATE_HALF && Math.abs(plateZ) <= CFWorld.PLATE_HALF;

				for (int dy = 0; dy <= 4; dy++) {
					var at = new net.minecraft.core.BlockPos(originX + plateX, 64 + dy, plateZ);
					// Unlike the pad sweep, every block in the box is replaced whatever its type;
					// only the hub block and unloaded chunks are spared, so a stray gate within
					// three blocks of the hub can take part of the hub's pad with it.
					if (at.equals(hub) || !level.hasChunkAt(at)) continue;
					level.setBlock(at, dy == 0 && onPlate
							? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState(), FLAG);
				}
			}
		}
	}

	/**
	 * Builds the Sanctum portal island at originX-36, z 36, after clearing a Sanctum teleporter
	 * left standing at the old anchor originX+30, z 36.
	 */
	private void placeSanctumPad(ServerLevel level, int originX, ServerPlayer owner) {

		// Sweep away a pad still standing at the old anchor position.
		int oldX = originX + 36 - 6, oldZ = 36;
		var oldAnchor = new net.minecraft.core.BlockPos(oldX, 65, oldZ);
		// The old 7x7, five-high box is cleared only while the teleporter still stands at the old
		// anchor, and this happens even when the new pad already exists.
		if (level.getBlockState(oldAnchor).is(CFBlocks.SANCTUM_TELEPORTER.get())) {
			for (int dx = -3; dx <= 3; dx++)
				for (int dz = -3; dz <= 3; dz++)
					for (int dy = 0; dy <= 4; dy++) {
						var at = new net.minecraft.core.BlockPos(oldX + dx, 64 + dy, oldZ + dz);
						level.setBlock(at, dy == 0
								? Blocks.GRASS_BLOCK.defaultBlockState()
								: Blocks.AIR.defaultBlockState(), FLAG);
					}
		}

		// a stone island with the portal in its middle
		int x = originX - 36, z = 36;
		net.minecraft.core.BlockPos anchor = new net.minecraft.core.BlockPos(x, 65, z);
		// A teleporter already at the anchor means the pad is built, so nothing is rebuilt and the
		// owner gets no second message.
		if (level.getBlockState(anchor).is(CFBlocks.SANCTUM_TELEPORTER.get())) return;

		for (int dx = -3; dx <= 3; dx++)
			for (int dz = -3; dz <= 3; dz++) {
				// Manhattan distance d up to 4 inside the 7x7 square gives a diamond with its tips
				// trimmed: d 0 to 2 is deepslate tiles, d 3 and 4 the polished blackstone rim.
				int d = Math.abs(dx) + Math.abs(dz);
				if (d > 4) continue;
				level.setBlock(new net.minecraft.core.BlockPos(x + dx, 64, z + dz),
						d >= 3 ? Blocks.POLISHED_BLACKSTONE.defaultBlockState()
								: Blocks.DEEPSLATE_TILES.defaultBlockState(),
						FLAG);
				// Only the four points (±2, ±2) match, giving four posts of two walls, each topped
				// by a soul lantern at y 67.
				if (d == 4 && Math.abs(dx) == 2 && Math.abs(dz) == 2) {
					for (int h = 1; h <= 2; h++) {
						level.setBlock(new net.minecraft.core.BlockPos(x + dx, 64 + h, z + dz),
								Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState(), FLAG);
					}
					level.setBlock(new net.minecraft.core.BlockPos(x + dx, 67, z + dz),
							Blocks.SOUL_LANTERN.defaultBlockState(), FLAG);
				}
			}

		level.setBlock(anchor, CFBlocks.SANCTUM_TELEPORTER.get().defaultBlockState(), FLAG);
		owner.sendSystemMessage(Component.literal(
				"A way into the Sanctum has opened on the far side of your plate."
		).withStyle(ChatFormatting.DARK_PURPLE));
	}

	/**
	 * Builds the crucible at originX+36, z 36: a 7x7 brick slab at y 64 and corner pillars three
	 * blackstone high with shroomlight at y 68, then particles, a sound and a server broadcast.
	 */
	private void placeCrucible(ServerLevel level, int originX, ServerPlayer owner) {
		net.minecraft.core.BlockPos anchor =
				new net.minecraft.core.BlockPos(originX + 36, 65, 36);
		// A crucible already at the anchor makes the whole call a no-op, broadcast included.
		if (level.getBlockState(anchor).is(CFBlocks.CRUCIBLE.get())) return;

		// a blackstone brick slab with four corner pillars capped by shroomlight
		for (int dx = -3; dx <= 3; dx++)
			for (int dz = -3; dz <= 3; dz++)
				level.setBlock(new net.minecraft.core.BlockPos(originX + 36 + dx, 64, 36 + dz),
						Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), FLAG);
		// Stepping by 6 from -3 visits only -3 and 3, so the pillars stand on the slab's four
		// corners.
		for (int dx = -3; dx <= 3; dx += 6)
			for (int dz = -3; dz <= 3; dz += 6)
				for (int h = 1; h <= 4; h++)
					level.setBlock(new net.minecraft.core.BlockPos(originX + 36 + dx, 64 + h, 36 + dz),
							h == 4 ? Blocks.SHROOMLIGHT.defaultBlockState()
									: Blocks.POLISHED_BLACKSTONE.defaultBlockState(), FLAG);

		level.setBlock(anchor, CFBlocks.CRUCIBLE.get().defaultBlockState(), FLAG);
		level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
				anchor.getX() + 0.5, anchor.getY() + 1, anchor.getZ() + 0.5,
				80, 1.0, 1.4, 1.0, 0.06);
		level.playSound(null, anchor, net.minecraft.sounds.SoundEvents.ANVIL_LAND,
				net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.6f);
		Broadcast.toServer(level.getServer(), owner,
				"a forge cracks open on the far corner. the crucible is lit");
	}

	/**
	 * Builds the Inferno gate at originX-37, z -21: a 5x5 floor with a brick border ring and a 3x3
	 * netherrack centre, the teleporter on top, and a red message to the owner only.
	 */
	private void placeInfernoPad(ServerLevel level, int originX, ServerPlayer owner) {
		net.minecraft.core.BlockPos anchor =
				new net.minecraft.core.BlockPos(originX - 37, 65, -21);
		if (level.getBlockState(anchor).is(CFBlocks.INFERNO_TELEPORTER.get())) return;

		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++)
				level.setBlock(new net.minecraft.core.BlockPos(originX - 37 + dx, 64, -21 + dz),
						(Math.abs(dx) == 2 || Math.abs(dz) == 2)
								? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
								: Blocks.NETHERRACK.defaultBlockState(),
						FLAG);
		level.setBlock(anchor, CFBlocks.INFERNO_TELEPORTER.get().defaultBlockState(), FLAG);
		owner.sendSystemMessage(Component.literal(
				"Something has opened past the deep. The Hall of Inferno."
		).withStyle(ChatFormatting.RED));
	}

	/**
	 * Builds the Deep gate at originX-37, z -29, eight blocks from both the hub at z -37 and the
	 * Inferno gate at z -21, so the 5x5 floors leave three-block gaps between them.
	 */
	private void placeDeepPad(ServerLevel level, int originX, ServerPlayer owner) {
		net.minecraft.core.BlockPos anchor = new net.minecraft.core.BlockPos(originX - 37, 65, -29);
		if (level.getBlockState(anchor).is(CFBlocks.DEEP_TELEPORTER.get())) return;

		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++)
				level.setBlock(new net.minecraft.core.BlockPos(originX - 37 + dx, 64, -29 + dz),
						(Math.abs(dx) == 2 || Math.abs(dz) == 2)
								? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
								: Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
						FLAG);
		// Steps of 4 from -2 give the four corners, and each gets a three-high brick pillar on the
		// border.
		for (int dx = -2; dx <= 2; dx += 4)
			for (int dz = -2; dz <= 2; dz += 4)
				for (int h = 1; h <= 3; h++)
					level.setBlock(new net.minecraft.core.BlockPos(originX - 37 + dx, 64 + h, -29 + dz),
							Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), FLAG);

		level.setBlock(anchor, CFBlocks.DEEP_TELEPORTER.get().defaultBlockState(), FLAG);
		level.sendParticles(net.minecraft.core.particles.ParticleTypes.SCULK_SOUL,
				anchor.getX() + 0.5, anchor.getY() + 1, anchor.getZ() + 0.5,
				70, 1.0, 1.4, 1.0, 0.06);
		level.playSound(null, anchor, net.minecraft.sounds.SoundEvents.SCULK_SHRIEKER_SHRIEK,
				net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.7f);
		Broadcast.toServer(level.getServer(), owner,
				"the floor splits past the mine. the deep is open");
	}

	/**
	 * Builds the Judgement gate at originX-21, z -37: a quartz-brick border, a smooth quartz
	 * centre and quartz pillars three high on the corners.
	 */
	private void placeHallPad(ServerLevel level, int originX, ServerPlayer owner) {
		// a quartz dais with a pillar on each corner
		net.minecraft.core.BlockPos anchor =
				new net.minecraft.core.BlockPos(originX - 21, 65, -37);
		if (level.getBlockState(anchor).is(CFBlocks.JUDGEMENT_TELEPORTER.get())) return;

		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++)
				level.setBlock(new net.minecraft.core.BlockPos(originX - 21 + dx, 64, -37 + dz),
						(Math.abs(dx) == 2 || Math.abs(dz) == 2)
								? Blocks.QUARTZ_BRICKS.defaultBlockState()
								: Blocks.SMOOTH_QUARTZ.defaultBlockState(),
						FLAG);
		for (int dx = -2; dx <= 2; dx += 4)
			for (int dz = -2; dz <= 2; dz += 4)
				for (int h = 1; h <= 3; h++)
					level.setBlock(new net.minecraft.core.BlockPos(originX - 21 + dx, 64 + h, -37 + dz),
							Blocks.QUARTZ_PILLAR.defaultBlockState(), FLAG);

		level.setBlock(anchor, CFBlocks.JUDGEMENT_TELEPORTER.get().defaultBlockState(), FLAG);
		level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
				anchor.getX() + 0.5, anchor.getY() + 1, anchor.getZ() + 0.5,
				80, 1.2, 1.6, 1.2, 0.1);
		level.playSound(null, anchor, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
				net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.6f);
		Broadcast.toServer(level.getServer(), owner,
				"quartz steps rise from the plate. judgement hall awaits");
	}

	/**
	 * Builds the Frontier gate at originX-29, z -29 with no particles or sound.
	 */
	private void placeFrontierPad(ServerLevel level, int originX, ServerPlayer owner) {
		int x = originX - 29, z = -29;
		if (level.getBlockState(new net.minecraft.core.BlockPos(x, 65, z)).is(CFBlocks.FRONTIER_TELEPORTER.get())) return;
		// a mossy platform
		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++)
				level.setBlock(new net.minecraft.core.BlockPos(x + dx, 64, z + dz),
						(Math.abs(dx) == 2 || Math.abs(dz) == 2) ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
								: Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), 2);
		// Flags 2 for the floor and 3 for the teleporter are used here instead of FLAG, so
		// neighbour shape updates are not skipped, and the teleporter also notifies its
		// neighbours.
		level.setBlock(new net.minecraft.core.BlockPos(x, 65, z),
				CFBlocks.FRONTIER_TELEPORTER.get().defaultBlockState(), 3);
		Broadcast.toServer(level.getServer(), owner,
				"has opened the way to the Frontier");
	}

	/**
	 * Builds the Rush gate at originX-29, z -37: a plain 5x5 polished blackstone floor with single
	 * walls on the four diagonal neighbours (±1, ±1) of the teleporter, then end-rod particles and
	 * a higher-pitched beacon sound.
	 */
	private void placeRushPad(ServerLevel level, int originX, ServerPlayer owner) {
		net.minecraft.core.BlockPos anchor =
				new net.minecraft.core.BlockPos(originX - 29, 65, -37);
		if (level.getBlockState(anchor).is(CFBlocks.RUSH_TELEPORTER.get())) return;

		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++)
				level.setBlock(new net.minecraft.core.BlockPos(originX - 29 + dx, 64, -37 + dz),
						Blocks.POLISHED_BLACKSTONE.defaultBlockState(), FLAG);
		for (int dx = -1; dx <= 1; dx += 2)
			for (int dz = -1; dz <= 1; dz += 2)
				level.setBlock(new net.minecraft.core.BlockPos(originX - 29 + dx, 65, -37 + dz),
						Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState(), FLAG);

		level.setBlock(anchor, CFBlocks.RUSH_TELEPORTER.get().defaultBlockState(), FLAG);
		level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
				anchor.getX() + 0.5, anchor.getY() + 1, anchor.getZ() + 0.5,
				60, 1.0, 1.4, 1.0, 0.08);
		level.playSound(null, anchor, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
				net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.9f);
		Broadcast.toServer(level.getServer(), owner,
				"a gate has opened on the plate: the rush is now reachable");
	}

	/**
	 * Reports whether any player currently in the level has Hardmode unlocked, iterating a copy of
	 * the player list; an empty level gives false.
	 */
	private boolean anyHardmode(ServerLevel level) {
		for (ServerPlayer p : List.copyOf(level.players()))
			if (Hardmode.isUnlocked(p)) return true;
		return false;
	}
}
