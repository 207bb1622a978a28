package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.network.BossBarPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends each player the boss bars around them every {@link #REFRESH_TICKS} ticks. Health is
 * multiplied by {@link ToughnessScaling#divisorOf} so the bar shows the real number, not the
 * raw buffed health.
 */
public class BossBarService {
    /**
     * Bars refresh every 4 server ticks, which is five times a second at 20 ticks per second.
     */
    private static final int REFRESH_TICKS = 4;
    /**
     * This is compared against squared distance, so 120 blocks needs no square root.
     */
    private static final double RANGE_SQ = 120.0 * 120.0;

    /** Tags marking the bosses that get a bar. */
    private static final String[] BOSS_TAGS = {
            "craftfall_stronghold_boss",
            "craftfall_judgement_boss",
            "craftfall_event_boss",
            "craftfall_vessel",
            "craftfall_abyss_boss",
            "craftfall_rift_boss"};

    public static boolean hasBar(net.minecraft.world.entity.Entity e) {
        for (String tag : BOSS_TAGS) {
            if (e.getTags().contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /** Extra bars a subsystem pins to an audience, keyed by owner so it can take them down. */
    private static final java.util.Map<String, BossBarPayload.Bar> EXTRA = new java.util.LinkedHashMap<>();
    private static final java.util.Map<String, java.util.Set<java.util.UUID>> EXTRA_FOR = new java.util.HashMap<>();

    /**
     * A null bar takes down that owner's bar and its audience. Otherwise the audience is copied,
     * so later changes to the caller's collection don't reach it.
     */
    public static void setExtra(String owner, BossBarPayload.Bar bar, java.util.Collection<java.util.UUID> audience) {
        if (bar == null) {
            EXTRA.remove(owner);
            EXTRA_FOR.remove(owner);
        } else {
            EXTRA.put(owner, bar);
            // A non-null bar with a null audience throws here.
            EXTRA_FOR.put(owner, new java.util.HashSet<>(audience));
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % REFRESH_TICKS != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // Players whose level isn't a ServerLevel get no update on this pass.
            if (!(player.level() instanceof ServerLevel level)) {
                continue;
            }
            java.util.List<BossBarPayload.Bar> bars = collect(level, player);
            PacketDistributor.sendToPlayer(player, new BossBarPayload(bars,
                    shouldHideEventBar(player),
                    bossMusicNear(level, player),
                    // The biome soundtrack only plays in the Overworld.
                    level.dimension().equals(Level.OVERWORLD)
                            && com.calvetra.craftfall.CraftfallHooks.biomeActiveAt(player.getX())));
        }
    }

    private java.util.List<BossBarPayload.Bar> collect(ServerLevel level, ServerPlayer player) {
        java.util.List<BossBarPayload.Bar> out = new java.util.ArrayList<>();
        // Extra bars go first and count toward the three-bar cap. The cap is checked after each
        // add, so with three or more extras one entity bar still gets through.
        for (var e : EXTRA.entrySet()) {
            java.util.Set<java.util.UUID> who = EXTRA_FOR.get(e.getKey());
            if (who != null && who.contains(player.getUUID())) {
                out.add(e.getValue());
            }
        }
        for (net.minecraft.world.entity.Entity e : com.calvetra.craftfall.util.Entities.snapshot(level)) {
            if (!(e instanceof LivingEntity boss) || !boss.isAlive() || !isBoss(boss)) {
                continue;
            }
            if (boss.distanceToSqr(player) > RANGE_SQ) {
                continue;
            }
            // The divisor undoes the toughness buff for display. For example, 50 health with
            // divisor 4 shows as 200.
            double divisor = ToughnessScaling.divisorOf(boss);
            float cur = (float) (boss.getHealth() * divisor);
            float max = (float) (boss.getMaxHealth() * divisor);
            // A custom name that is blank or only bars and spaces falls back to the type name.
            String name = boss.getCustomName() != null ? boss.getCustomName().getString()
                    : boss.getType().getDescription().getString();
            if (name.isBlank() || name.chars().allMatch(c -> c == '|' || c == ' ')) {
                name = boss.getType().getDescription().getString();
            }
            out.add(new BossBarPayload.Bar(name, cur, max, colourFor(boss)));
            if (out.size() >= 3) {
                break; // never stack more than three bars
            }
        }
        return out;
    }

    /** Whether a live boss within {@link #RANGE_SQ} should bring up the boss music. The
     *  Judgement boss never does; the stronghold boss only when it carries the Riven choir tag. */
    private static boolean bossMusicNear(ServerLevel level, ServerPlayer player) {
        for (net.minecraft.world.entity.Entity e : com.calvetra.craftfall.util.Entities.snapshot(level)) {
            if (e instanceof LivingEntity boss && boss.isAlive() && isBoss(boss)
                    && !(boss.distanceToSqr(player) > RANGE_SQ)
                    && !boss.getTags().contains("craftfall_judgement_boss")
                    && (!boss.getTags().contains("craftfall_stronghold_boss")
                        || boss.getTags().contains("craftfall_riven_choir"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBoss(LivingEntity e) {
        for (String tag : BOSS_TAGS) {
            if (e.getTags().contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /** The vessel has its own colour; the Riven choir and the Judgement boss share one;
     *  every other boss gets the default. */
    private static int colourFor(LivingEntity boss) {
        // Colours are ARGB with full alpha. The vessel is checked first, so a vessel that also has
        // the choir tag keeps its own colour.
        if (boss.getTags().contains("craftfall_vessel")) {
            return 0xFFE05A2B;
        }
        if (!boss.getTags().contains("craftfall_riven_choir")
                && !boss.getTags().contains("craftfall_judgement_boss")) {
            return 0xFFC42B2B;
        }
        return 0xFFE8B33C;
    }

    /** The event bar is hidden outside the Overworld and more than 40 blocks above or
     *  below y=64. */
    public static boolean shouldHideEventBar(ServerPlayer player) {
        Level level = player.level();
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return true;
        }
        // For example, y = 104 still shows the event bar, while y = 105 or y = 23 hides it.
        return Math.abs(player.getY() - 64.0) > 40.0;
    }
}
