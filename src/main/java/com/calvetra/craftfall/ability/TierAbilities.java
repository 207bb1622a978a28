/*
 * Builds Ability values from a few numbers: each factory except of captures its parameters in a
 * lambda taking the level and the casting player, and the work happens only when that lambda runs.
 * Most shapes follow one pattern: pick a point or line from the player's position and look
 * direction, draw it with AbilityFx, pass every entity AbilityFx.targets finds there to
 * AbilityFx.hurt, then play a sound. Longer effects are handed off, nova to the PulseNova tick
 * queue and rally to SummonHelper, while hymn and brace apply potion effects instead of damage.
 * Particle suppliers are read at cast time, not when the ability is built.
 */
package com.calvetra.craftfall.ability;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Factories for weapon abilities, each built on {@link AbilityFx} for
 * particles, sounds and targeting.
 */
public class TierAbilities {

    public static Ability cleave(String id, String name, int cd, float damage,
                                 double radius, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            // Flattening the look vector and normalizing keeps the centre 2.5 blocks ahead on the
            // horizontal plane whatever the pitch; looking straight up or down gives a zero
            // vector, so the centre falls on the player.
            Vec3 c = player.position().add(player.getLookAngle()
                    .multiply(1, 0, 1).normalize().scale(2.5));
            AbilityFx.shockwave(level, c, radius, particle.get(), particle.get());
            for (LivingEntity t : AbilityFx.targets(level, c, radius)) {
                AbilityFx.hurt(level, player, t, damage);
            }
            AbilityFx.sound(level, c, SoundEvents.PLAYER_ATTACK_SWEEP, 1.1f, 0.8f);
        });
    }

    /** Dash forward and strike everything around the landing spot. */
    public static Ability charge(String id, String name, int cd, float damage,
                                 double distance, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            Vec3 from = player.position();
            Vec3 dir = player.getLookAngle().multiply(1, 0, 1).normalize();
            // The landing point uses the distance AbilityFx.clearAhead gives for this direction,
            // while the beam on the next line is always drawn the full requested distance.
            Vec3 to = from.add(dir.scale(AbilityFx.clearAhead(level, player, dir, distance)));
            AbilityFx.beam(level, from.add(0, 1, 0), dir, distance, particle.get());
            // The player keeps the current Y, so the dash moves only horizontally.
            player.teleportTo(to.x, player.getY(), to.z);
            // Resetting fallDistance stops a fall that was under way from dealing damage after the
            // jump.
            player.fallDistance = 0;
            for (LivingEntity t : AbilityFx.targets(level, to, 4.5)) {
                AbilityFx.hurt(level, player, t, damage);
            }
            AbilityFx.sound(level, to, SoundEvents.ENDERMAN_TELEPORT, 1.0f, 1.1f);
        });
    }

    /** A line of pillars marches ahead, damaging whatever stands along it. */
    public static Ability quake(String id, String name, int cd, float damage,
                                double length, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            Vec3 dir = player.getLookAngle().multiply(1, 0, 1).normalize();
            // Example: length 8 places samples at 2.0, 3.2, 4.4, 5.6 and 6.8; with radius 3.0 and
            // 1.2 spacing, a target near the line sits in several samples and is hurt for each. A
            // length of 2 or less only plays the sound.
            for (double d = 2.0; d < length; d += 1.2) {
                Vec3 p = player.position().add(dir.scale(d));
                AbilityFx.pillar(level, p, 3.5, particle.get());
                for (LivingEntity t : AbilityFx.targets(level, p, 3.0)) {
                    AbilityFx.hurt(level, player, t, damage);
                }
            }
            AbilityFx.sound(level, player.position(),
                    SoundEvents.GENERIC_EXPLODE.value(), 1.1f, 0.7f);
        });
    }

    public static Ability lance(String id, String name, int cd, float damage,
                                double range, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            Vec3 eye = player.getEyePosition();
            Vec3 dir = player.getLookAngle();
            AbilityFx.beam(level, eye, dir, range, particle.get());
            // Unlike the flattened shapes, the lance follows the full look vector, pitch included,
            // sampled every block with a 1.7 radius.
            for (double d = 0; d < range; d += 1.0) {
                for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 1.7)) {
                    AbilityFx.hurt(level, player, t, damage);
                }
            }
            AbilityFx.sound(level, eye, SoundEvents.ARROW_SHOOT, 1.1f, 0.9f);
        });
    }

    public static Ability fan(String id, String name, int cd, float damage,
                              int shots, double range, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            Vec3 eye = player.getEyePosition();
            // Integer division gives odd counts exactly: shots 5 runs i from -2 to 2, beams 6
            // degrees apart spanning -12 to 12. An even count gives one extra beam (4 also gives
            // five), and 0 or 1 gives a single centre beam.
            for (int i = -shots / 2; i <= shots / 2; i++) {
                Vec3 dir = player.getLookAngle().yRot((float) Math.toRadians(i * 6));
                AbilityFx.beam(level, eye, dir, range, particle.get());
                for (double d = 0; d < range; d += 1.4) {
                    for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 1.4)) {
                        AbilityFx.hurt(level, player, t, damage);
                    }
                }
            }
            AbilityFx.sound(level, eye, SoundEvents.ARROW_SHOOT, 1.2f, 1.3f);
        });
    }

    /** A storm of pillars falls eight blocks ahead of the caster. */
    public static Ability rain(String id, String name, int cd, float damage, double radius,
                               Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            Vec3 c = player.position().add(player.getLookAngle()
                    .multiply(1, 0, 1).normalize().scale(8.0));
            // The 40 pillars are only visual; picking r uniformly crowds them toward the centre,
            // and damage comes from the single area check below.
            for (int i = 0; i < 40; i++) {
                double a = level.random.nextDouble() * Math.PI * 2;
                double r = level.random.nextDouble() * radius;
                AbilityFx.pillar(level, c.add(Math.cos(a) * r, 0, Math.sin(a) * r),
                        10, particle.get());
            }
            for (LivingEntity t : AbilityFx.targets(level, c, radius)) {
                AbilityFx.hurt(level, player, t, damage);
            }
            AbilityFx.sound(level, c, SoundEvents.ARROW_SHOOT, 1.3f, 0.6f);
        });
    }

    public static Ability rally(String id, String name, int cd, int count, int seconds,
                                double dmg, double hp, String minionName, int color) {
        return new Ability(id, name, cd, color,
                (level, player) -> SummonHelper.summon(level, player, count, seconds, dmg, hp, minionName));
    }

    public static Ability hymn(String id, String name, int cd, int amplifier,
                               Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            // The copy keeps the loop off the level's live player list, and the caster, at
            // distance 0, always passes the 20-block check (squared, 400).
            for (ServerPlayer p : List.copyOf(level.players())) {
                if (p.distanceToSqr(player) > 20 * 20) continue;
                // 240 ticks is 12 seconds; the flags mean not ambient, particles shown and icon
                // shown.
                p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 240, amplifier, false, true, true));
                p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, amplifier, false, true, true));
                AbilityFx.ring(level, p.position(), 2.0, particle.get(), 16);
            }
            AbilityFx.sound(level, player.position(), SoundEvents.BEACON_POWER_SELECT, 1.1f, 1.4f);
        });
    }

    /** Damages and pushes away everything around the caster. */
    public static Ability discord(String id, String name, int cd, float damage,
                                  double radius, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            for (LivingEntity t : AbilityFx.targets(level, player.position(), radius)) {
                AbilityFx.hurt(level, player, t, damage);
                // The push is horizontal, 1.4 strong, with a fixed 0.5 upward lift. Setting motion
                // after the hurt call replaces whatever motion the hit left, and a target exactly
                // at the caster gets only the lift.
                Vec3 push = t.position().subtract(player.position()).normalize().scale(1.4);
                t.setDeltaMovement(push.x, 0.5, push.z);
                // Marks the motion change to be sent to clients.
                t.hurtMarked = true;
            }
            AbilityFx.shockwave(level, player.position(), radius, particle.get(), particle.get());
            AbilityFx.sound(level, player.position(),
                    SoundEvents.WARDEN_SONIC_BOOM, 1.2f, 1.2f);
        });
    }

    /** Repeating pulses around the caster, 14 ticks apart. */
    public static Ability nova(String id, String name, int cd, int pulses, float damage,
                               double radius, Supplier<? extends ParticleOptions> particle, int color) {
        // The interval is fixed at 14 ticks, and every pulse reuses the one particle fetched at
        // cast time.
        return new Ability(id, name, cd, color, (level, player) ->
                PulseNova.spawn(level, player, pulses, 14, radius, damage, particle.get()));
    }

    public static Ability spire(String id, String name, int cd, float damage,
                                double radius, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            // Uses the same flattened 8-block offset as rain, so both strike the same spot for the
            // same look direction.
            Vec3 spot = player.position().add(player.getLookAngle()
                    .multiply(1, 0, 1).normalize().scale(8.0));
            AbilityFx.pillar(level, spot, 14, particle.get());
            AbilityFx.ring(level, spot, radius, particle.get(), 26);
            for (LivingEntity t : AbilityFx.targets(level, spot, radius)) {
                AbilityFx.hurt(level, player, t, damage);
            }
            AbilityFx.sound(level, spot, SoundEvents.BEACON_ACTIVATE, 1.2f, 1.3f);
        });
    }

    /** Strikes up to {@code maxTargets} nearby targets, each with its own beam. */
    public static Ability seek(String id, String name, int cd, float damage,
                               int maxTargets, double radius, Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            int fired = 0;
            for (LivingEntity t : AbilityFx.targets(level, player.position(), radius)) {
                // The count is checked before it is incremented, so maxTargets 3 hits the first
                // three entities in the order targets returns them, and 0 hits none.
                if (fired++ >= maxTargets) break;
                // The beam aims one block above the target's feet, but its length is the distance
                // between the two entities' positions rather than from the eye.
                AbilityFx.beam(level, player.getEyePosition(),
                        t.position().add(0, 1, 0).subtract(player.getEyePosition()).normalize(),
                        player.distanceTo(t), particle.get());
                AbilityFx.hurt(level, player, t, damage);
            }
            AbilityFx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, 1.1f, 1.2f);
        });
    }

    /** Grants the caster resistance and speed. */
    public static Ability brace(String id, String name, int cd, int amplifier,
                                Supplier<? extends ParticleOptions> particle, int color) {
        return new Ability(id, name, cd, color, (level, player) -> {
            // 200 ticks is 10 seconds, and both effects share the same amplifier.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, amplifier, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, amplifier, false, true, true));
            AbilityFx.ring(level, player.position(), 3.0, particle.get(), 20);
            AbilityFx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f, 1.7f);
        });
    }

    /**
     * List.of returns an unmodifiable list and throws on a null element.
     */
    public static List<Ability> of(Ability... abilities) {
        return List.of(abilities);
    }
}
