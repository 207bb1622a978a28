/*
 * Once a second, checks each player in the Sanctum level against RebirthService and teleports
 * every player it gives a blocked reason for to their plate's spawn in the overworld, then tells
 * them why in two chat lines.
 */
package com.calvetra.craftfall.world;

import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.rebirth.RebirthService;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Checks the players in the Sanctum once a second and sends anyone who is
 * not yet allowed there back to the spawn point of their plate, with the
 * reason.
 */
public class SanctumGuard {

	private static final int EVERY = 20;  // one second

	@SubscribeEvent
	public void onTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		if (server.getTickCount() % EVERY != 0) return;

		ServerLevel sanctum = server.getLevel(CFWorld.SANCTUM);
		if (sanctum == null || sanctum.players().isEmpty()) return;

		// The list is copied because teleporting a player out of the Sanctum takes them off that
		// level's list while the loop is still running.
		for (ServerPlayer player : List.copyOf(sanctum.players())) {
			String blocked = RebirthService.blockedReason(player);
			// A null reason means the player may stay.
			if (blocked == null) continue;
			eject(server, player, blocked);
		}
	}

	private void eject(MinecraftServer server, ServerPlayer player, String why) {
		ServerLevel overworld = server.overworld();
		int plate = PlateRegistry.indexOf(server, player.getUUID());
		// Set.of() marks no coordinate as relative, so X, Y 65 and Z are absolute positions, and
		// the player keeps their current facing.
		player.teleportTo(overworld,
				PlateBounds.spawnX(plate) + 0.5, 65, PlateBounds.spawnZ() + 0.5,
				Set.of(), player.getYRot(), player.getXRot());

		player.sendSystemMessage(Component.literal("The Sanctum will not hold you yet.")
				.withStyle(ChatFormatting.DARK_PURPLE));
		player.sendSystemMessage(Component.literal("  " + why)
				.withStyle(ChatFormatting.GRAY));
	}
}
