/*
 * Keeps two static queues of timed effects that a server tick handler drains: repeating pulses
 * owned by a player and one-shot strikes launched by a mob. spawn and spawnDirectional queue a
 * Pulse that is due at once. On each post-tick, Ticker.onServerTick fires each due pulse whose
 * owner is alive, as a ring or a look-line volley, and re-queues it one interval later while shots
 * remain. spawnAt queues a Delayed strike that, once its landing tick arrives, draws a ring and
 * hurts players near its spot. Both queues are shared by every caller and level.
 */
package com.calvetra.craftfall.ability;

import com.calvetra.craftfall.registry.CFParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Repeating pulse abilities: rings of damage around the owner or beams along
 * the owner's look line, fired a set number of times at a fixed tick interval.
 * Also holds delayed strikes that land at a fixed point after a delay.
 */
public class PulseNova {

    /**
     * One queued pulse series: nextAt is the tick count at or after which the next shot fires,
     * pulsesLeft includes that shot, and for directional entries radius holds the beam range.
     */
    private record Pulse(ServerPlayer owner,
                         int pulsesLeft, int interval, int nextAt,
                         double radius, float damage, ParticleOptions particle,
                         boolean directional) {}

    private static final List<Pulse> ACTIVE = new ArrayList<>();

    public static void spawn(ServerLevel level, ServerPlayer owner, int pulses,
                             int interval, double radius, float damage,
                             ParticleOptions particle) {
        // nextAt is the current tick, so the first ring fires on the next post-tick the handler
        // sees, not one interval later.
        ACTIVE.add(new Pulse(owner, pulses, interval,
                level.getServer().getTickCount(), radius, damage, particle, false));
    }

    /**
     * Fires {@code shots} beams along the owner's look line, each one reaching
     * up to {@code range} blocks and damaging everything caught in the swath.
     */
    public static void spawnDirectional(ServerLevel level, ServerPlayer owner,
                                        int shots, int interval, double range,
                                        float damage, ParticleOptions particle) {
        ACTIVE.add(new Pulse(owner, shots, interval,
                level.getServer().getTickCount(), range, damage, particle, true));
    }

    /** A pending strike at a fixed point that hurts nearby players when it lands. */
    private record Delayed(ServerLevel level, Mob source, Vec3 spot,
                           double radius, float damage, int landsAt) {}

    private static final List<Delayed> PENDING = new ArrayList<>();

    public static void spawnAt(ServerLevel level, Mob source, Vec3 spot,
                               double radius, float damage, int delayTicks) {
        // landsAt is an absolute tick, so a delay of 0 or less lands on the next handled tick.
        PENDING.add(new Delayed(level, source, spot, radius, damage,
                level.getServer().getTickCount() + delayTicks));
    }

    public static class Ticker {
        /**
         * This is an instance method, so a Ticker instance must be registered on the event bus for
         * either queue to advance.
         */
        @SubscribeEvent
        public void onServerTick(ServerTickEvent.Post event) {
            int now = event.getServer().getTickCount();
            List<Pulse> next = new ArrayList<>();
            for (Pulse p : ACTIVE) {
                // Entries that are not yet due carry over unchanged, while due entries whose owner
                // is missing or dead are dropped along with their remaining shots.
                if (now < p.nextAt()) { next.add(p); continue; }
                if (p.owner() == null || !p.owner().isAlive()) continue;
                if (p.directional()) fireVolley(p); else firePulse(p);
                // Example: pulses 3 and interval 14, first due at tick 100, fire at 100, 114 and
                // 128; a count of 1 or less fires once.
                if (p.pulsesLeft() > 1) {
                    next.add(new Pulse(p.owner(), p.pulsesLeft() - 1,
                            p.interval(), now + p.interval(), p.radius(), p.damage(),
                            p.particle(), p.directional()));
                }
            }
            // The rebuilt list is swapped in only after the loop, so the loop never walks a list
            // it is changing.
            ACTIVE.clear();
            ACTIVE.addAll(next);

            if (!PENDING.isEmpty()) {
                List<Delayed> due = new ArrayList<>();
                for (Delayed d : new ArrayList<>(PENDING)) {
                    if (now >= d.landsAt()) due.add(d);
                }
                // Removing due strikes before applying them makes each land at most once, and a
                // strike whose source has died is discarded rather than retried.
                PENDING.removeAll(due);
                for (Delayed d : due) {
                    if (d.source() == null || !d.source().isAlive()) continue;
                    AbilityFx.ring(d.level(), d.spot(), d.radius(),
                            CFParticles.SHOCK.get(), 24);
                    // Only players are hit, inside a box reaching radius sideways and 3 blocks up
                    // and down from the spot.
                    for (ServerPlayer p : new ArrayList<>(d.level().getEntitiesOfClass(
                            ServerPlayer.class, new AABB(d.spot().subtract(d.radius(), 3, d.radius()),
                                    d.spot().add(d.radius(), 3, d.radius()))))) {
                        p.hurt(d.level().damageSources().indirectMagic(d.source(), d.source()), d.damage());
                    }
                }
            }
        }
    }

    private static void firePulse(Pulse p) {
        Vec3 c = p.owner().position();
        ServerLevel level = p.owner().serverLevel();
        // Twin rings: a wide outer one and a tighter inner one.
        AbilityFx.ring(level, c, p.radius(), p.particle(), 30);
        AbilityFx.ring(level, c, p.radius() * 0.6, p.particle(), 20);
        for (LivingEntity t : AbilityFx.targets(level, c, p.radius())) {
            AbilityFx.hurt(level, p.owner(), t, p.damage());
        }
    }

    private static void fireVolley(Pulse p) {
        ServerPlayer owner = p.owner();
        Vec3 eye = owner.getEyePosition();
        Vec3 dir = owner.getLookAngle();
        ServerLevel level = owner.serverLevel();
        AbilityFx.beam(level, eye, dir, p.radius(), p.particle());
        // Example: range 10 samples at 0, 1.2 … 9.6, nine points, and an entity near two points is
        // hurt once per point.
        for (double d = 0; d < p.radius(); d += 1.2) {
            for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 1.6)) {
                AbilityFx.hurt(level, owner, t, p.damage());
            }
        }
    }

    /**
     * Empties only ACTIVE; strikes in PENDING stay queued.
     */
    public static void clear() { ACTIVE.clear(); }
}
