package com.calvetra.craftfall.skill;

import com.calvetra.craftfall.ability.AbilityFx;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A small server-tick queue: run a step at least N ticks from now, while the
 * player is online.
 *
 * <p>Steps run on the server thread, are skipped while the player is
 * offline, and run inside {@link AbilityFx} player FX attribution.
 */
@EventBusSubscriber(modid = "craftfall")
public final class SkillScheduler {

    private SkillScheduler() {}

    public interface Step {
        void run(ServerPlayer player, ServerLevel level);
    }

    private record Pending(UUID player, long dueTick, Step step) {}

    private static final List<Pending> QUEUE = new ArrayList<>();
    /**
     * Hard cap so a runaway scheduler can't grow the list without bound. New steps past it are
     * lost.
     */
    private static final int MAX_QUEUED = 4096;

    /** Run {@code step} once {@code delayTicks} have passed and the player
     *  is online. Dropped if the queue already holds {@link #MAX_QUEUED}
     *  entries. */
    public static void after(ServerPlayer player, int delayTicks, Step step) {
        if (QUEUE.size() >= MAX_QUEUED) return; // queue full: drop, don't grow
        // The due tick is measured on the player's current level clock. Negative delays clamp to
        // 0.
        QUEUE.add(new Pending(player.getUUID(), player.serverLevel().getGameTime() + Math.max(0, delayTicks), step));
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (QUEUE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        List<Pending> due = new ArrayList<>();
        // QUEUE is a plain ArrayList, so after() and onTick() are both expected on the server
        // thread.
        for (Pending p : QUEUE) {
            ServerPlayer player = server.getPlayerList().getPlayer(p.player());
            if (player == null) continue; // offline: skip for now
            if (player.serverLevel().getGameTime() < p.dueTick()) continue;
            due.add(p);
        }
        // Stale entries are only purged on ticks where nothing is due. "Well overdue" means 200
        // ticks (10 s) past due by overworld time.
        if (due.isEmpty()) {
            // Anything waiting on an absent player is dropped once well
            // overdue, not left to sit forever.
            QUEUE.removeIf(p -> {
                ServerPlayer pl = server.getPlayerList().getPlayer(p.player());
                return pl == null && p.dueTick() + 200 < server.overworld().getGameTime();
            });
            return;
        }
        // Due steps are removed before any runs, so a step that calls after() doesn't modify the
        // list mid-iteration, and a failing step is never retried.
        QUEUE.removeAll(due);
        for (Pending p : due) {
            ServerPlayer player = server.getPlayerList().getPlayer(p.player());
            if (player == null) continue;
            try {
                // Attribute the deferred step's FX to the player.
                AbilityFx.beginPlayerFx(player);
                p.step().run(player, player.serverLevel());
            } catch (Exception e) {
                System.out.println("[Craftfall] skill step failed: " + e);
            } finally {
                AbilityFx.endPlayerFx();
            }
        }
    }
}
