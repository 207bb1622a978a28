package com.calvetra.craftfall.world;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.lobby.EntryQueue;
import com.calvetra.craftfall.lobby.LobbyService;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Rebuilds queued plates one at a time, a bounded number of columns per server tick.
 *
 * <p>While a plate is being rebuilt, anyone standing on it is sent to the lobby. Each
 * column of the plate's footprint is cleared to air above the plate surface; once every
 * column is done the plate is built again, its chunks are marked carved, the plate is
 * marked built, and its owner (if online) is told.
 */
public class PlateRebuild {

	/** Block-update flags: send to clients, keep known shapes, suppress drops; no neighbour updates. */
	private static final int FLAG = 50;

	/** Columns cleared per tick. */
	private static final int COLUMNS_PER_TICK = 64;

	/** Width of the cleared square, in columns. */
	private static int span() {
		// 117 = 2 * 58 + 1, matching the -58..58 offsets used in onTick, evacuate and the
		// carved-chunk loop. A full job is 117 * 117 = 13689 columns, which takes 214 ticks at 64
		// per tick.
		return 117;
	}

	/**
	 * cursor counts the columns already cleared, from 0 up to span() squared. The job is finished
	 * when it reaches that total.
	 */
	private static final class Job {
		final int index;
		final int originX;
		int cursor = 0;

		Job(int index, int originX) {
			this.index = index;
			this.originX = originX;
		}
	}

	/**
	 * Only the head of QUEUE is worked on. PENDING holds the same indices and must be updated
	 * whenever QUEUE is.
	 */
	private static final Deque<Job> QUEUE = new ArrayDeque<>();
	private static final Set<Integer> PENDING = new LinkedHashSet<>();

	/** Queue a plate for rebuilding. {@code false} if it is already queued. */
	public static boolean enqueue(int index, int originX) {
		// Duplicates are rejected by index alone, so a second request with a different originX is
		// ignored.
		if (!PENDING.add(index)) return false;
		QUEUE.add(new Job(index, originX));
		return true;
	}

	public static boolean isBusy() {
		return !QUEUE.isEmpty();
	}

	public static boolean isPending(int index) {
		return PENDING.contains(index);
	}

	public static int queued() {
		return QUEUE.size();
	}

	/** Drop every queued job. */
	public static void clearAll() {
		// This also drops the job in progress. Columns it already cleared stay cleared, and no
		// build or marking follows.
		QUEUE.clear();
		PENDING.clear();
	}

	@SubscribeEvent
	public void onTick(ServerTickEvent.Post event) {
		// peek rather than poll: the job stays at the head across ticks until its last column is
		// done.
		Job job = QUEUE.peek();
		if (job == null) return;

		ServerLevel level = event.getServer().overworld();
		if (!PlateBuilder.isCraftfallWorld(level)) {
			// Not our map — drop the job without touching it.
			QUEUE.poll();
			// Removing the index from PENDING lets the plate be queued again later.
			PENDING.remove(job.index);
			return;
		}

		// Players may have walked onto this plate since it was queued; pull them out every tick.
		evacuate(level, job);

		int span = span();
		int total = span * span;
		int n = 0;
		// Row-major walk. cursor / span gives lx and cursor % span gives lz, both shifted into
		// -58..58. For example, cursor 0 is (-58, -58), cursor 116 is (-58, 58) and cursor 117 is
		// (-57, -58).
		while (n < COLUMNS_PER_TICK && job.cursor < total) {
			int lx = job.cursor / span - 58;
			int lz = job.cursor % span - 58;
			column(level, job.originX, lx, lz);
			n++;
			job.cursor++;
		}
		// Unfinished: the next tick resumes from the saved cursor.
		if (job.cursor < total) return;

		// Build the plate again on the cleared footprint.
		PlateBuilder.buildPlate(level, job.originX);

		// Record every chunk of the footprint as carved, then the plate as built.
		for (int cx = job.originX - 58; cx <= job.originX + 58; cx += 16) {
			// Samples z at -58, -42, ..., 54, eight positions 16 apart, and x likewise offset from
			// originX.
			for (int cz = -58; cz <= 58; cz += 16) {
				DimensionVersion.markCarved(level, cx, cz);
			}
		}
		// The plate is marked built only after buildPlate and the chunk marks have run.
		DimensionVersion.markPlateBuilt(level, job.index);

		ServerPlayer owner = ownerOf(level, job.index);
		if (owner != null) {
			owner.sendSystemMessage(Component.literal("Your plate has finished rebuilding. Nothing you had was touched.")
					.withStyle(ChatFormatting.GRAY));
		}

		// The job leaves QUEUE and PENDING only here, so isPending stays true and re-enqueueing is
		// refused for the whole rebuild.
		QUEUE.poll();
		PENDING.remove(job.index);
	}

	/** Send anyone standing on the plate (spectators excepted) to the lobby to wait. */
	private void evacuate(ServerLevel level, Job job) {
		// Iterates a snapshot, so moving a player out of the level does not alter the list being
		// looped over.
		for (ServerPlayer p : List.copyOf(level.players())) {
			if (p.isSpectator()) continue;
			// Same ±58 square as the cleared area, with Z centred on 0. A player at exactly 58.0
			// counts as on the plate.
			if (Math.abs(p.getX() - job.originX) > 58.0 || Math.abs(p.getZ()) > 58.0) continue;
			p.sendSystemMessage(Component.literal("Your plate is being rebuilt for this update. Waiting in the lobby \u2014 nothing you own is affected.")
					.withStyle(ChatFormatting.GRAY));
			LobbyService.sendToLobby(p);
			EntryQueue.waitForPlate(p);
		}
	}

	/** Clears one column up to y86: from y65 inside the plate, y67 on its rim, y58 outside it. */
	private void column(ServerLevel level, int originX, int lx, int z) {
		// The plate surface spans ±46 (93 columns) and its rim is exactly ±46. Blocks below from
		// are never touched.
		boolean onPlate = Math.abs(lx) <= CFWorld.PLATE_HALF && Math.abs(z) <= CFWorld.PLATE_HALF;
		int from;
		if (!onPlate) from = 58;
		else if (Math.abs(lx) == 46 || Math.abs(z) == 46) from = 67;
		else from = 65;

		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int y = from; y <= 86; y++) {
			pos.set(originX + lx, y, z);
			// Air is skipped so that no block update is sent for columns that are already empty.
			if (!level.getBlockState(pos).isAir()) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAG);
			}
		}
	}

	/** Best-effort lookup: the plate's owner may be offline, in which case there is nobody to tell. */
	private static ServerPlayer ownerOf(ServerLevel level, int index) {
		MinecraftServer server = level.getServer();
		if (server == null) return null;
		UUID id = PlateRegistry.ownerOf(server, index);
		return id == null ? null : server.getPlayerList().getPlayer(id);
	}
}
