package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Mobs dying in the Frontier occasionally drop a rift gate of a random type,
 * provided a player is close enough to witness it.
 */
public final class RiftDrops {

    /** Base odds (1 in 150) for an ordinary mob. */
    private static final int ORDINARY_ODDS = 150;
    /** Base odds (1 in 25) for a camp mob. */
    private static final int BAND_ODDS = 25;

    /** Multiplier applied to the base odds. */
    public static final int RARITY_DIVISOR = 4;

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(CFWorld.FRONTIER)) return;

        if (event.getEntity().getTags().contains("craftfall_rift_mob")) return;
        // Rift bosses don't roll either.
        if (event.getEntity().getTags().contains("craftfall_rift_boss")) return;
        boolean band = event.getEntity().getTags().contains("craftfall_camp_mob");
        // Ordinary mobs get 150 × 4 = 1 in 600 and camp mobs 25 × 4 = 1 in 100.
        int odds = (band ? BAND_ODDS : ORDINARY_ODDS) * RARITY_DIVISOR;
        // nextInt(odds) returns 0..odds-1, so exactly one value in odds wins.
        if (level.getRandom().nextInt(odds) != 0) return;

        // The roll happens first, so a winning roll with no player nearby drops nothing.
        ServerPlayer witness = nearestPlayer(level, event.getEntity().position());
        if (witness == null) return;

        // Every rift type is equally likely.
        RiftType type = RiftType.values()[level.getRandom().nextInt(RiftType.values().length)];
        // Long arithmetic wraps on overflow rather than failing, so large tick counts and
        // coordinates still yield a seed.
        long seed = level.getGameTime() * 31
                + Double.doubleToLongBits(event.getEntity().getX()) * 7
                + Double.doubleToLongBits(event.getEntity().getZ());
        RiftGate.drop(type, level, event.getEntity().position(), seed);
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, Vec3 at) {
        ServerPlayer best = null;
        // The radius is 48 blocks and the comparison is strict, so a player exactly 48 blocks away
        // does not count.
        double bestDist = 48.0 * 48.0;
        for (ServerPlayer p : level.players()) {
            // Spectators never count as witnesses.
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(at);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }
}
