package com.calvetra.craftfall.world;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.profile.ProfileService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Disconnect-driven reset: when a player logs out and nobody else in the overworld is
 * on their plate, the plate is wiped.
 *
 * <p>"Nobody" means any other player at all, spectators included, whose X falls in the
 * plate's slab.
 */
public class PlateReset {

	@SubscribeEvent
	public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Non-server players are ignored entirely.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		MinecraftServer server = player.getServer();
		// With no server, neither the party nor the profile is updated.
		if (server == null) return;

		// Leaving the game leaves the party too.
		PartyManager.onLogout(server, player.getUUID());
		// Save the player's profile before they are gone.
		ProfileService.sync(player);

		int plate = PlateRegistry.indexOf(server, player.getUUID());
		ServerLevel overworld = server.overworld();
		// Anyone else still on this plate keeps it alive.
		for (ServerPlayer other : server.getPlayerList().getPlayers()) {
			// The departing player may still be in the player list at this point.
			if (other == player) continue;
			if (!other.level().dimension().equals(overworld.dimension())) continue;
			// Only X decides the plate, so any Z and any game mode keeps it alive. The first match
			// returns before anything is wiped.
			if (PlateBounds.indexAt(other.getX()) == plate) return;
		}
		// The wipe affects the plate's event manager only; no blocks are changed here.
		wipe(server, overworld, plate);
	}

	/** End the plate's current event and reset its manager; does nothing if the plate has no manager. */
	public static void wipe(MinecraftServer server, ServerLevel overworld, int plate) {
		BiomeEventManager event = CraftfallHooks.forPlate(plate);
		if (event == null) return;
		// The event is ended before the manager is reset.
		event.endEvent(server, overworld);
		event.reset();
	}

	/**
	 * Resets a 7x7 area around each of the plate's fixed structure anchors: grass at
	 * y64 and air for the four blocks above it.
	 */
	public static void clearStructures(MinecraftServer server, ServerLevel overworld, int plate) {
		// X is relative to the plate origin, Z is absolute. In total, 6 anchors × 49 columns × 5
		// heights gives 1470 unconditional writes. The anchors are 8 apart, so the 7x7 areas never
		// overlap.
		int originX = PlateRegistry.originX(plate);
		// Structure anchors, relative to the plate origin.
		int[][] anchors = {{-29,-37},{-21,-37},{-37,-29},{-29,-29},{36,36},{-36,36}};
		for (int[] a : anchors) {
			for (int dx = -3; dx <= 3; dx++) {
				for (int dz = -3; dz <= 3; dz++) {
					// dy 0..4 covers y64 to y68.
					for (int dy = 0; dy <= 4; dy++) {
						// Grass at the surface, air above.
						overworld.setBlock(new BlockPos(originX + a[0] + dx, 64 + dy, a[1] + dz),
								dy == 0 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState(), 50);
					}
				}
			}
		}
	}
}
