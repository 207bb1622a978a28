package com.calvetra.craftfall.leaderboard;

import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.world.CFWorld;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Counts confirmed mob kills toward the leaderboard. We listen to the death
 * outcome, never to the weapon. The killer gets credit through
 * {@link MinionSystem#creditFor}.
 */
@EventBusSubscriber(modid = "craftfall")
public final class KillCounters {

    /** Radius within which players share credit for a boss kill. */
    private static final double BOSS_CREDIT_RADIUS = 64;

    private KillCounters() {}

    /**
     * LOWEST priority runs after other listeners, and cancelled events are not delivered by
     * default, so a death cancelled elsewhere earns no credit.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) return;
        if (!(dead instanceof Mob)) return;

        // Bosses are recognised by tag; every player nearby gets credit for one.
        Set<String> tags = dead.getTags();
        // A mob with both tags counts on "wardens" only.
        String bossBoard = tags.contains("craftfall_judgement_boss") ? "wardens"
                : tags.contains("craftfall_riven_choir") ? "vermin" : null;
        if (bossBoard != null) {
            // Only players in the same level are considered. 64 blocks squared is 4096.
            for (ServerPlayer p : List.copyOf(level.players())) {
                if (p.distanceToSqr(dead) <= BOSS_CREDIT_RADIUS * BOSS_CREDIT_RADIUS) {
                    Leaderboards.increment(p, bossBoard, 1);
                    Milestones.add(p, "boss_" + bossBoard, 1);
                }
            }
        }

        // The boss credit above does not depend on there being a killer. A boss kill also counts
        // once on the killer's "kills" board below.
        ServerPlayer killer = MinionSystem.creditFor(dead, level.getServer());
        if (killer == null) return;
        // Minion deaths don't count as kills.
        if (MinionSystem.isMinion(dead)) return;
        Leaderboards.increment(killer, "kills", 1);
        // Kills in the frontier also feed their own board and milestone.
        if (level.dimension().equals(CFWorld.FRONTIER)) {
            Leaderboards.increment(killer, "frontier_kills", 1);
            Milestones.add(killer, "frontier", 1);
        }
    }
}
