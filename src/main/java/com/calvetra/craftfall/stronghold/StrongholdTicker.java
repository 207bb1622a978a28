package com.calvetra.craftfall.stronghold;

import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side driver of the Stronghold: ticks every run, ends wiped runs, records the deaths of
 * run mobs, and clears run mobs that no live run owns.
 */
public class StrongholdTicker {

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel hold = server.getLevel(CFWorld.STRONGHOLD);
        // The dimension may not be loaded; then there is nothing to drive.
        if (hold == null) return;

        // Once a second, before the runs tick.
        if (server.getTickCount() % 20 == 0) sweepStrays(hold);

        // all() returns a copy, so a run that ends and deregisters cannot disturb this loop.
        for (StrongholdSession session : StrongholdSession.all()) {
            session.tick(server, hold);
            session.checkWipe(server, hold);
        }
    }

    /** Discards every Stronghold mob whose run stamp belongs to no unfinished run. */
    private void sweepStrays(ServerLevel hold) {
        for (Entity e : Entities.snapshot(hold)) {
            if (e == null || !e.getTags().contains(StrongholdSession.MOB_TAG)) continue;
            if (StrongholdSession.isLiveRun(e.getPersistentData().getString(StrongholdSession.RUN_KEY))) continue;
            e.discard();
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        // Only the run's own mobs are recorded; the runs judge their areas and Vaskal by these.
        if (!event.getEntity().getTags().contains(StrongholdSession.MOB_TAG)) return;
        StrongholdSession.noteDeath(event.getEntity().getUUID());
    }
}
