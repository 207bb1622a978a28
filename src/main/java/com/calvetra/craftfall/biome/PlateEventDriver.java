/*
 * Runs server-side housekeeping after each server tick: damage numbers and loot beams advance
 * every tick, slower jobs run on tick-count multiples, and each BiomeEventManager then ticks
 * against the overworld.
 */
package com.calvetra.craftfall.biome;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.accessory.AccessorySlots;
import com.calvetra.craftfall.damage.DamageNumbers;
import com.calvetra.craftfall.loot.LootBeam;
import com.calvetra.craftfall.profile.ProfileService;
import com.calvetra.craftfall.world.PlateRepair;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class PlateEventDriver {

	@SubscribeEvent
	public void onServerTick(ServerTickEvent.Post event) {
		DamageNumbers.tick(event.getServer().getTickCount());
		LootBeam.tick(event.getServer().getTickCount());
		// Stray cleanup runs every 200 ticks, plate repair every 20 and accessory reconciliation
		// every 40.
		if (event.getServer().getTickCount() % 200 == 0) DamageNumbers.sweepStrays(event.getServer());
		ProfileService.tickKicks(event.getServer());
		if (event.getServer().getTickCount() % 20 == 0) PlateRepair.tick(event.getServer());
		if (event.getServer().getTickCount() % 40 == 0) {
			for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
				AccessorySlots.reconcile(p);
			}
		}
		ServerLevel overworld = event.getServer().overworld();
		// Managers run last, after repair and reconciliation, sharing the overworld fetched once
		// above.
		for (BiomeEventManager manager : CraftfallHooks.all(event.getServer())) {
			manager.tick(event.getServer(), overworld);
		}
	}
}
