/*
 * Four AI goals for a RivenFoe, each reading the mob's current target afresh on every call and
 * doing nothing once the target is gone. Lunge, KeepAway and BlinkStrike claim the MOVE flag, so
 * the goal selector runs at most one of them at a time, while Cast claims only LOOK and can run
 * alongside any of them. The cooldowns in Lunge and BlinkStrike drop by one on each canUse poll,
 * not on each tick, and are reset in start.
 */
package com.calvetra.craftfall.entity;

import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.EnumSet;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * The Riven foe's fighting moves: a wound-up leap, bolt casting, keeping its
 * distance and blinking next to the target.
 */
public class RivenGoals {

    /** Gathers for a beat (dust particles at its feet), then leaps at the target. */
    public static class Lunge extends Goal {
        private final RivenFoe m;
        private int windup;
        private int cooldown;
        public Lunge(RivenFoe mob) { m = mob; setFlags(EnumSet.of(Flag.MOVE)); }
        @Override public boolean canUse() {
            LivingEntity t = m.getTarget();
            if (t == null || cooldown-- > 0) return false;
            double d = m.distanceToSqr(t);
            // Squared distances, so the target must be between 3 and 20 blocks away.
            return d > 9 && d < 400; // not point-blank, not absurdly far
        }
        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public void start() {
            windup = 12; cooldown = 70 + m.getRandom().nextInt(40);
            if (m.level() instanceof ServerLevel s)
                s.playSound(null, m.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.5f, 1.7f);
        }
        @Override public void tick() {
            LivingEntity t = m.getTarget();
            // Zeroing windup makes canContinueToUse false, so a lost target ends the goal without
            // a leap.
            if (t == null) { windup = 0; return; }
            m.getLookControl().setLookAt(t, 30, 30);
            if (m.level() instanceof ServerLevel s && windup % 3 == 0)
                s.sendParticles(CFParticles.QUAKE.get(), m.getX(), m.getY() + 0.1, m.getZ(),
                        4, 0.3, 0.05, 0.3, 0.01);
            if (--windup > 0) return;
            // Launch: horizontal push toward the target plus an upward hop.
            Vec3 dir = t.position().subtract(m.position()).normalize();
            // A fixed upward speed of 0.42 replaces the vertical part of dir, so the hop height
            // does not depend on any height difference from the target.
            m.setDeltaMovement(dir.x * 1.15, 0.42, dir.z * 1.15);
            m.hurtMarked = true; // sync the velocity to clients
        }
    }

    /** Casts magic bolts at a target within reach. */
    public static class Cast extends Goal {
        private final RivenFoe m;
        private final double range;
        private final int interval;
        /**
         * Starts at 0, so the first tick's pre-decrement gives -1 and a bolt fires at once; after
         * that the gap is interval plus 0 to 19 ticks.
         */
        private int timer;
        public Cast(RivenFoe mob, double range, int interval) {
            m = mob; this.range = range; this.interval = interval;
            setFlags(EnumSet.of(Flag.LOOK));
        }
        @Override public boolean canUse() {
            LivingEntity t = m.getTarget();
            // With no canContinueToUse override, Goal's default re-checks this condition, so
            // casting stops once the target is farther than 2.2 times range.
            return t != null && m.distanceTo(t) <= range * 2.2;
        }
        @Override public void tick() {
            LivingEntity t = m.getTarget();
            if (t == null) return;
            m.getLookControl().setLookAt(t, 30, 30);
            if (--timer > 0) return;
            timer = interval + m.getRandom().nextInt(20);
            if (!(m.level() instanceof ServerLevel s)) return;
            Vec3 from = m.position().add(0, m.getBbHeight() * 0.7, 0);
            Vec3 dir = t.position().add(0, 0.9, 0).subtract(from).normalize();
            MagicBolt bolt = new MagicBolt(CFEntities.MAGIC_BOLT.get(), s);
            bolt.setPos(from.x + dir.x, from.y, from.z + dir.z);
            bolt.setDeltaMovement(dir.scale(0.55));
            bolt.setDamage((float) m.getAttributeValue(Attributes.ATTACK_DAMAGE));
            s.addFreshEntity(bolt);
            s.playSound(null, m.blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                    SoundSource.HOSTILE, 0.6f, 1.3f);
        }
    }

    /**
     * Backs away from the target while it is closer than the preferred distance.
     */
    public static class KeepAway extends Goal {
        private final RivenFoe m;
        private final double preferred;
        public KeepAway(RivenFoe mob, double preferred) {
            m = mob; this.preferred = preferred;
            setFlags(EnumSet.of(Flag.MOVE));
        }
        @Override public boolean canUse() {
            LivingEntity t = m.getTarget();
            return t != null && m.distanceTo(t) < preferred;
        }
        @Override public void tick() {
            LivingEntity t = m.getTarget();
            if (t == null) return;
            // The aim point is 6 blocks straight away from the target, and it is re-sent to
            // navigation on every tick, so the retreat follows the target as it moves.
            Vec3 away = m.position().subtract(t.position()).normalize().scale(6.0);
            Vec3 to = m.position().add(away);
            m.getNavigation().moveTo(to.x, to.y, to.z, 1.25);
        }
    }

    /**
     * Now and then blinks to a random spot on a ring around the target, with a
     * particle flash at both ends.
     */
    public static class BlinkStrike extends Goal {
        private final RivenFoe m;
        private int cooldown;
        public BlinkStrike(RivenFoe mob) { m = mob; setFlags(EnumSet.of(Flag.MOVE)); }
        @Override public boolean canUse() {
            LivingEntity t = m.getTarget();
            if (t == null || cooldown-- > 0) return false;
            return m.distanceTo(t) > 4.0;
        }
        /**
         * Returning false makes each blink a single start call with no ticking.
         */
        @Override public boolean canContinueToUse() { return false; }
        @Override public void start() {
            LivingEntity t = m.getTarget();
            // On a missing target or a client level the goal returns before setting the cooldown,
            // so it can be picked again on the next poll.
            if (t == null || !(m.level() instanceof ServerLevel s)) return;
            cooldown = 80 + m.getRandom().nextInt(60);
            s.sendParticles(CFParticles.VOIDMOTE.get(), m.getX(), m.getY() + 1, m.getZ(),
                    20, 0.4, 0.8, 0.4, 0.05);
            double a = m.getRandom().nextDouble() * Math.PI * 2;
            double r = 2.4;
            // The angle is uniform over a full circle, so the mob lands 2.4 blocks from the target
            // at the target's feet height.
            m.teleportTo(t.getX() + Math.cos(a) * r, t.getY(), t.getZ() + Math.sin(a) * r);
            s.sendParticles(CFParticles.DUALITY_DARK.get(), m.getX(), m.getY() + 1, m.getZ(),
                    20, 0.4, 0.8, 0.4, 0.05);
            s.playSound(null, m.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.8f, 1.1f);
        }
    }
}
