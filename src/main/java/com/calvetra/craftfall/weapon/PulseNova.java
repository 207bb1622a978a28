/*
 * Runs a five-ring damage nova around a server player on a tick schedule. start queues a Nova due
 * at the current tick. Once the Ticker handler is registered, each due Nova draws a ring, hits
 * targets inside it, plays a tone and requeues itself twelve ticks later with one pulse fewer.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * An expanding nova around the owner: five rings, each wider than the last,
 * each hitting the entities within its radius.
 */
public class PulseNova {

    private static final int PULSES = 5;
    /** Ticks between successive rings. */
    private static final int GAP = 12;

    /**
     * nextAt is the tick at or after which the next ring fires. pulsesLeft counts down from
     * PULSES, and the Nova is dropped after its last ring.
     */
    private record Nova(ServerPlayer owner, float damage,
                        ParticleOptions particle,
                        int nextAt, int pulsesLeft) {}

    private static final List<Nova> ACTIVE = new ArrayList<>();

    public static void start(ServerLevel level, Player player, float damage, ParticleOptions particle) {
        // Any player that is not a server player is ignored without effect.
        if (!(player instanceof ServerPlayer sp)) return;
        ACTIVE.add(new Nova(sp, damage, particle, level.getServer().getTickCount(), PULSES));
    }

    public static class Ticker {
        @SubscribeEvent
        public void onServerTick(ServerTickEvent.Post event) {
            int now = event.getServer().getTickCount();
            List<Nova> next = new ArrayList<>();
            for (Nova n : ACTIVE) {
                if (now < n.nextAt()) { next.add(n); continue; }
                // The radius grows 1.6 blocks per ring already fired: 3.0, 4.6, 6.2, 7.8, then 9.4
                // blocks. The particle counts are 30, 46, 62, 78 and 94.
                double radius = 3.0 + (PULSES - n.pulsesLeft()) * 1.6;
                ServerLevel level = n.owner().serverLevel();
                AbilityFx.ring(level, n.owner().position(), radius, n.particle(), (int) (radius * 10));
                for (LivingEntity t : AbilityFx.targets(level, n.owner().position(), radius)) {
                    AbilityFx.weaponHit(level, n.owner(), t, n.damage());
                }
                // Pitch rises 0.12 per ring, from 1.0 up to 1.48.
                level.playSound(null, n.owner().blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6f, 1.0f + (PULSES - n.pulsesLeft()) * 0.12f);
                if (n.pulsesLeft() > 1) next.add(new Nova(n.owner(), n.damage(), n.particle(), now + GAP, n.pulsesLeft() - 1));
            }
            // ACTIVE is replaced with the survivors rather than edited while it is being iterated.
            ACTIVE.clear();
            ACTIVE.addAll(next);
        }
    }

    public static void clear() { ACTIVE.clear(); }
}
