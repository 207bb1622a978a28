package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.merchant.MerchantManager;
import com.calvetra.craftfall.mob.MinionSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Magic Missile: one or more glowing orbs that fly toward nearby hostile
 * targets and deal damage on contact. Tracked and stepped server-side.
 */
public class HomingOrb {

    /**
     * 90 steps is 4.5 seconds. An orb that expires only bursts and deals no damage.
     */
    private static final int MAX_AGE = 90;

    private static final double SPEED_START = 0.55;
    /**
     * Speed starts at 0.55 and rises 0.06 per tick, so it hits the 1.45 cap after 15 ticks.
     */
    private static final double SPEED_MAX = 1.45;
    private static final double ACCEL = 0.06;
    /** Inside this distance the orb flies straight at its target. */
    private static final double LOCK_RANGE = 7.0;
    private static final double HIT_RADIUS = 1.2;
    private static final double ACQUIRE_RANGE = 26.0;

    private static class Orb {
        ServerLevel level;
        ServerPlayer owner;
        Vec3 pos;
        Vec3 vel;
        double speed;
        float damage;
        ParticleOptions particle;
        int age;
        LivingEntity target;
        int rank; // 0 = nearest target, 1 = second, ...
    }

    private static final List<Orb> ACTIVE = new ArrayList<>();

    /** Launch {@code count} homing orbs from the player at acquired targets. */
    public static void spawn(ServerLevel level, Player player, float damage, ParticleOptions particle, int count) {
        if (!(player instanceof ServerPlayer sp)) return;
        for (int i = 0; i < count; i++) {
            Orb orb = new Orb();
            orb.level = level;
            orb.owner = sp;
            orb.damage = damage;
            orb.particle = particle;
            // Every orb starts at the eye, and only its heading differs. yRot takes radians, so 3
            // orbs get offsets of -0.18, 0 and 0.18 rad (about 10°).
            orb.pos = player.getEyePosition();
            orb.speed = SPEED_START;
            orb.rank = i;
            // Fan extra orbs out sideways around the look direction.
            double spread = count == 1 ? 0 : ((i - (count - 1) / 2.0) * 0.18);
            orb.vel = AimOverride.look(player).yRot((float) spread).scale(orb.speed);
            ACTIVE.add(orb);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.7F, 1.7F);
    }

    public static class Ticker {
        @SubscribeEvent
        public void onServerTick(ServerTickEvent.Post event) {
            // step returns true once the orb has hit or expired, and removeIf drops it.
            ACTIVE.removeIf(HomingOrb::step);
        }
    }

    private static boolean step(Orb orb) {
        orb.age++;
        if (orb.age > MAX_AGE) {
            burst(orb);
            return true;
        }

        // Lock onto a target, re-acquiring if it dies or goes too far.
        if (orb.target == null || !orb.target.isAlive()
                || orb.target.position().distanceTo(orb.pos) > ACQUIRE_RANGE) {
            // acquire may return null. The orb then keeps its heading at the current speed.
            orb.target = acquire(orb);
        }

        // Ramp toward max speed.
        orb.speed = Math.min(SPEED_MAX, orb.speed + ACCEL);

        if (orb.target != null) {
            Vec3 aim = centreOf(orb.target);
            double gap = aim.distanceTo(orb.pos);
            Vec3 want = aim.subtract(orb.pos).normalize();
            if (gap <= LOCK_RANGE) {
                // Committed: beeline at the current speed.
                orb.vel = want.scale(orb.speed);
            } else {
                // Closing: blend the current heading toward the target. The
                // turn rate is at least 0.45 and rises as the gap shrinks.
                double turn = Math.min(0.95, 0.45 + (10.0 / gap) * 0.3);
                // In this branch the gap is always above 7, so the 0.95 cap is never reached. A
                // gap of 20 gives 0.60, and a gap of 8 gives 0.825.
                orb.vel = orb.vel.normalize().scale(1 - turn)
                        .add(want.scale(turn)).normalize().scale(orb.speed);
            }
            // Terminal guidance: after 25 ticks and within 14 blocks, pin the
            // course straight at the target so it can't orbit it.
            if (orb.age > 25 && gap < 14.0) {
                orb.vel = want.scale(orb.speed);
            }
        } else {
            orb.vel = orb.vel.normalize().scale(orb.speed);
        }

        // Sweep the flight path so a fast orb can't tunnel through a target.
        Vec3 from = orb.pos;
        Vec3 to = orb.pos.add(orb.vel);
        // sweepHit moves the orb to the hit point before bursting, so the burst shows where it
        // struck.
        if (sweepHit(orb, from, to)) return true;
        orb.pos = to;

        AbilityFx.emitFor(orb.owner, orb.level, orb.particle, orb.pos.x, orb.pos.y, orb.pos.z, 3, 0.08, 0.08, 0.08, 0.01);
        return false;
    }

    /** Hits the first target found along the flight path, else the locked target near the path's end. */
    private static boolean sweepHit(Orb orb, Vec3 from, Vec3 to) {
        // The path is sampled every 0.35 blocks, with at least 2 samples. At 1.45 speed that is
        // ceil(4.14) = 5 samples.
        int steps = Math.max(2, (int) Math.ceil(from.distanceTo(to) / 0.35));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            // The first target found at the earliest sample takes the hit. Each orb damages at
            // most one entity.
            for (LivingEntity t : AbilityFx.targets(orb.level, p, HIT_RADIUS)) {
                AbilityFx.weaponHit(orb.level, orb.owner, t, orb.damage);
                orb.pos = p;
                burst(orb);
                return true;
            }
        }
        // Also catch a locked target hugging the path's end.
        if (orb.target != null && orb.target.isAlive()
                && AbilityFx.distanceToBox(orb.target.getBoundingBox(), to) <= HIT_RADIUS) {
            AbilityFx.weaponHit(orb.level, orb.owner, orb.target, orb.damage);
            orb.pos = to;
            burst(orb);
            return true;
        }
        return false;
    }

    private static void burst(Orb orb) {
        AbilityFx.emitFor(orb.owner, orb.level, orb.particle, orb.pos.x, orb.pos.y, orb.pos.z, 20, 0.4, 0.4, 0.4, 0.1);
    }

    private static Vec3 centreOf(LivingEntity e) {
        return e.position().add(0, e.getBbHeight() * 0.5, 0);
    }

    /** Picks a living target near the orb by rank; players, minions and protected entities are ignored. */
    private static LivingEntity acquire(Orb orb) {
        List<LivingEntity> candidates = new ArrayList<>();
        // The box query is a cube. The centre-distance check below trims it to a sphere of
        // ACQUIRE_RANGE.
        for (Entity e : orb.level.getEntities((Entity) null,
                new AABB(orb.pos.subtract(ACQUIRE_RANGE, ACQUIRE_RANGE, ACQUIRE_RANGE),
                        orb.pos.add(ACQUIRE_RANGE, ACQUIRE_RANGE, ACQUIRE_RANGE)),
                x -> true)) {
            if (e instanceof Player) continue;
            if (MinionSystem.isMinion(e) || MerchantManager.isProtected(e)) continue;
            if (e instanceof LivingEntity le && le.isAlive() && centreOf(le).distanceTo(orb.pos) <= ACQUIRE_RANGE) {
                candidates.add(le);
            }
        }
        if (candidates.isEmpty()) return null;
        // Nearest first, measured from the orb's current position, so ranks are re-evaluated each
        // time a target is lost.
        candidates.sort((a, b) -> Double.compare(centreOf(a).distanceTo(orb.pos), centreOf(b).distanceTo(orb.pos)));
        // Each extra orb claims the next-nearest target; with fewer targets
        // than orbs, the overflow stacks on the farthest candidate.
        return candidates.get(Math.min(orb.rank, candidates.size() - 1));
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
