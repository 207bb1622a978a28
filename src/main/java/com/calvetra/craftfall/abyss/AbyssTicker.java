package com.calvetra.craftfall.abyss;

import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Drives the Abyss: pushes the HUD, ticks monoliths, culls stale mobs and scores kills. */
public class AbyssTicker {

    /** Update cadence in ticks. */
    private static final int EVERY = 5;

    /** Cull cave-mobs whose column is no longer on the level they were made for.
     * Only every 40 ticks. */
    private static void sweepStaleMobs(ServerLevel abyss) {
        // onTick calls this every 5 ticks, and 40 is a multiple of 5, so the sweep runs once every
        // 40 ticks.
        if (abyss.getServer().getTickCount() % 40 != 0) return;
        for (Entity e : Entities.snapshot(abyss)) {
            int made = AbyssMobs.levelOf(e);
            if (made <= 0) continue; // not an Abyss mob
            AbyssSession run = AbyssSession.atOrigin(e.getX());
            // Mobs from an earlier level, or in a column with no live run, are discarded.
            if (run != null && run.levelNumber() == made) continue; // still this level's
            e.discard();
        }
    }

    /** Scores the death of an Abyss mob toward its run's objective. */
    @SubscribeEvent
    public void onKill(LivingDeathEvent event) {
        int made = AbyssMobs.levelOf(event.getEntity());
        if (made <= 0) return;                    // not an Abyss mob
        MinecraftServer server = event.getEntity().getServer();
        if (server == null) return;

        // Only counts if the mob died on the level it was made for.
        AbyssSession run = AbyssSession.atOrigin(event.getEntity().getX());
        if (run != null && run.levelNumber() == made) {
            // bossFelled ignores objectives that are not BOSS, so a boss kill on any other kind of
            // level scores nothing.
            if (event.getEntity().getTags().contains("craftfall_abyss_boss"))
                run.bossFelled(server);
            else
                run.killed(server);
        }
    }


    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % EVERY != 0) return;
        ServerLevel abyss = event.getServer().getLevel(CFWorld.ABYSS);
        if (abyss != null) { MonolithBlock.tick(abyss); sweepStaleMobs(abyss); }
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            boolean inside = p.level().dimension().equals(CFWorld.ABYSS);
            AbyssSession run = AbyssSession.of(p);
            if (inside && run != null) {
                double light = AbyssRules.lightOf(p);
                int reach = AbyssScaling.comfortableLevel(light);
                String line = "Light " + Math.round(light) + "   (comfortable to level " + reach + ")";
                AbyssObjective objective = run.objective();
                // The objective's description replaces the light line whenever an objective
                // exists.
                CFNetwork.sendAbyss(p, true, run.levelNumber(), run.depthOf(p),
                        objective == null ? line : objective.describe());
            } else {
                CFNetwork.sendAbyss(p, false, 0, 0, "");
                // Leaving the dimension drops membership, and the last member out closes the run.
                if (run != null && !inside) run.leave(p);
            }
        }
    }
}
