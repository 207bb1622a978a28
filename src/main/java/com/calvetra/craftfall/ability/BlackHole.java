package com.calvetra.craftfall.ability;

import com.calvetra.craftfall.registry.CFParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * An immobile singularity anchored at a fixed point. For ~8 seconds it pulls
 * and damages everything within range, then collapses in a void detonation.
 * Ticked on the server by {@link Ticker}.
 */
public class BlackHole {

    private static final int DURATION = 160; // ticks (~8s)
    private static final double RADIUS = 16.0;
    private static final float DAMAGE_PER_TICK = 22f;

    /**
     * endsAt is an absolute server tick count, not a remaining duration.
     */
    private record Instance(ServerLevel level, ServerPlayer owner, Vec3 centre, int endsAt) {}

    /**
     * Shared by every level. Entries leave only by collapsing or through clear.
     */
    private static final List<Instance> ACTIVE = new ArrayList<>();

    /** Anchor a singularity at the given centre. */
    public static void spawn(ServerLevel level, ServerPlayer owner, Vec3 centre) {
        // For example, a hole spawned at server tick 1000 collapses on the first tick at or after
        // 1160.
        ACTIVE.add(new Instance(level, owner, centre, level.getServer().getTickCount() + DURATION));
    }

    public static class Ticker {
        /**
         * Instance method, so an instance of Ticker must be registered on the event bus.
         */
        @SubscribeEvent
        public void onServerTick(ServerTickEvent.Post event) {
            int now = event.getServer().getTickCount();
            // Collapse and removal happen in the same predicate, so each hole collapses exactly
            // once. On its final tick it does not pull.
            ACTIVE.removeIf(hole -> {
                if (now >= hole.endsAt()) {
                    collapse(hole);
                    return true;
                }
                pull(hole, now);
                return false;
            });
        }
    }

    /** Live upkeep: swirl + a yank on every living thing within range. */
    private static void pull(Instance hole, int now) {
        ServerLevel level = hole.level();
        Vec3 c = hole.centre();

        // Orbiting void motes around the centre, emitted for the owner.
        for (int i = 0; i < 26; i++) {
            double a = now * 0.18 + i * 0.241660973353061;
            // Orbit radius cycles through 2.0, 3.1, 4.2, 5.3 and 6.4 by index.
            double r = 2.0 + (i % 5) * 1.1;
            AbilityFx.emitFor(hole.owner(), level, CFParticles.VOIDMOTE.get(),
                    c.x + Math.cos(a) * r, c.y + Math.sin(a * 0.6) * 0.8, c.z + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
        AbilityFx.emitFor(hole.owner(), level, CFParticles.VOIDMOTE.get(), c.x, c.y, c.z, 4, 0.3, 0.3, 0.3, 0.01);

        // Pulses fall on 40 of the 160 ticks. DAMAGE_PER_TICK is therefore dealt per pulse, up to
        // 880 in total before the 750 collapse hit.
        if (now % 4 != 0) return; // pull + damage only every fourth tick
        for (LivingEntity e : AbilityFx.targets(level, c, RADIUS)) {
            Vec3 toward = c.subtract(e.position()).normalize().scale(0.55);
            // Keeps 40% of the current velocity and adds 0.55 toward the centre. An entity exactly
            // at the centre gets no pull.
            e.setDeltaMovement(e.getDeltaMovement().scale(0.4).add(toward));
            // Forces the changed velocity to be synced to clients.
            e.hurtMarked = true;
            AbilityFx.hurt(level, hole.owner(), e, DAMAGE_PER_TICK);
        }
    }

    /** The collapse: a flash, an explosion and a final burst of damage. */
    private static void collapse(Instance hole) {
        ServerLevel level = hole.level();
        Vec3 c = hole.centre();
        AbilityFx.emitFor(hole.owner(), level, ParticleTypes.FLASH, c.x, c.y, c.z, 8, 2, 2, 2, 0);
        AbilityFx.emitFor(hole.owner(), level, ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 10, 3, 3, 3, 0);
        for (LivingEntity e : AbilityFx.targets(level, c, RADIUS)) {
            AbilityFx.hurt(level, hole.owner(), e, 750f);
        }
        AbilityFx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 0.4f);
    }

    /** Drop all live singularities. */
    public static void clear() {
        // Removed holes never collapse, so no final damage is dealt.
        ACTIVE.clear();
    }
}
