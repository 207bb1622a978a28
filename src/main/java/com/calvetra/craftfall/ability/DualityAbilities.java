/*
 * Defines the ability handlers for five Duality item sets as static methods and exposes them as
 * the immutable lists EDGE, GAUNTLET, RAZOR, CONCLAVE and EQUILIBRIUM, each holding four Ability
 * entries built from an id, a display name, an int, a hex value and a handler reference. Every
 * handler takes the server level and the casting player and does its whole effect in one call. It
 * works out a centre point or a path from the caster's position and look vector, draws particles
 * through AbilityFx, picks victims with AbilityFx.targets, applies damage, motion or potion
 * effects, and then plays a sound. The handlers keep no state between calls. In each list the
 * fourth entry is the one marked as a finisher and carries that list's largest int.
 */
package com.calvetra.craftfall.ability;

import com.calvetra.craftfall.registry.CFParticles;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The handlers are private and reachable only through the method references stored in the public
 * lists, so callers must go through those lists.
 */
public class DualityAbilities {

    // ════════════════════════════════════════════════════════════════
    // DUALITY EDGE
    // ════════════════════════════════════════════════════════════════
    public static final List<Ability> EDGE = List.of(
            new Ability("de_split", "Split the Difference", 60, 0xFFFFFFFF, DualityAbilities::splitDifference),
            new Ability("de_bisect", "Bisection", 200, 0xFFDDDDDD, DualityAbilities::bisection),
            new Ability("de_ward", "Perfect Balance", 400, 0xFFCCCCCC, DualityAbilities::perfectBalance),
            new Ability("de_finish", "Nothing Remains", 5400, 0xFF202020, DualityAbilities::nothingRemains));

    private static void splitDifference(ServerLevel l, ServerPlayer p) {
        // The look vector is flattened onto the horizontal plane so the slash travels level with
        // the ground; looking straight up or down leaves a zero vector, and every sample then sits
        // on the caster.
        Vec3 dir = p.getLookAngle().multiply(1, 0, 1).normalize();
        // The loop takes 29 samples one block apart from d=1 to d=29. Each has a hit radius of 3,
        // so the spheres overlap and one entity can be returned by several samples in a row,
        // getting hurt once per sample that reaches it.
        for (double d = 1; d < 30; d += 1) {
            Vec3 at = p.position().add(dir.scale(d));
            // split streamers along the path
            AbilityFx.emit(l, CFParticles.DUALITY_LIGHT.get(), at.x, at.y + 1, at.z, 2, 0.3, 0.6, 0.3, 0.0);
            AbilityFx.emit(l, CFParticles.DUALITY_DARK.get(), at.x, at.y + 1, at.z, 1, 0.2, 0.5, 0.2, 0.0);
            for (LivingEntity e : AbilityFx.targets(l, at, 3))
                AbilityFx.hurt(l, p, e, 640f);
        }
        AbilityFx.helix(l, p.position(), 6, 1.6, CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
        AbilityFx.sound(l, p.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.5f, 0.4f);
    }

    private static void bisection(ServerLevel l, ServerPlayer p) {
        Vec3 c = p.position();
        // Rings are drawn at radii 4, 8, 12, 16, 20 and 24. Odd i gives dark and even i gives
        // light, so the outermost ring at 24 is light and matches the damage radius below.
        for (int i = 1; i <= 6; i++)
            AbilityFx.ring(l, c, i * 4.0,
                    i % 2 == 0 ? CFParticles.DUALITY_LIGHT.get() : CFParticles.DUALITY_DARK.get(), 40);
        AbilityFx.shockwave(l, c, 24, CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
        AbilityFx.pillarRing(l, c, 16, 16, 12, CFParticles.DUALITY_LIGHT.get());
        for (LivingEntity e : AbilityFx.targets(l, c, 24)) {
            AbilityFx.hurt(l, p, e, 1500f);
            // MobEffectInstance takes a duration in ticks and a zero-based amplifier, so 300 ticks
            // at amplifier 4 is Weakness V for 15 seconds.
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 4));
        }
        AbilityFx.sound(l, c, SoundEvents.WARDEN_SONIC_BOOM, 1.8f, 0.5f);
    }

    private static void perfectBalance(ServerLevel l, ServerPlayer p) {
        // The player list is copied first so that adding effects cannot disturb iteration over the
        // level's live list.
        for (ServerPlayer sp : List.copyOf(l.players())) {
            // 576 is 24 squared, so only players within 24 blocks are buffed, and this compares
            // squared distances without a square root; the caster, at distance 0, is always
            // included.
            if (sp.distanceToSqr(p) > 576)
                continue;
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 3));
            sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 3));
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 300, 2));
            AbilityFx.ring(l, sp.position(), 2.0, CFParticles.DUALITY_LIGHT.get(), 20);
        }
        AbilityFx.sound(l, p.position(), SoundEvents.BEACON_POWER_SELECT, 1.4f, 0.9f);
    }

    private static void nothingRemains(ServerLevel l, ServerPlayer p) {
        // FINISHER: entropy
        Vec3 c = p.position();
        for (int i = 0; i < 90; i++) {
            // Both the angle and the radius are uniform, so points cluster near the centre. For
            // example, half of the 90 bursts fall within 24 blocks of it even though that disc
            // covers only a quarter of the area.
            double a = l.random.nextDouble() * Math.PI * 2, r = l.random.nextDouble() * 48;
            // Even i picks light and odd i picks dark, splitting the 90 bursts 45 and 45.
            AbilityFx.emit(l, i % 2 == 0 ? CFParticles.DUALITY_LIGHT.get() : CFParticles.DUALITY_DARK.get(),
                    c.x + Math.cos(a) * r, c.y + l.random.nextDouble() * 12, c.z + Math.sin(a) * r, 3, 0.4, 0.4, 0.4,
                    0.02);
        }
        AbilityFx.emit(l, ParticleTypes.FLASH, c.x, c.y + 6, c.z, 60, 20, 12, 20, 0);
        AbilityFx.dome(l, c, 40, CFParticles.DUALITY_LIGHT.get());
        AbilityFx.shockwave(l, c, 48, CFParticles.DUALITY_DARK.get(), CFParticles.DUALITY_LIGHT.get());
        AbilityFx.pillarRing(l, c, 30, 28, 22, CFParticles.DUALITY_DARK.get());
        AbilityFx.helix(l, c, 24, 4, CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
        // The damage radius of 48 matches the shockwave radius drawn above.
        for (LivingEntity e : AbilityFx.targets(l, c, 48))
            AbilityFx.hurt(l, p, e, 6000f);
        AbilityFx.sound(l, c, SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 0.25f);
    }

    // ════════════════════════════════════════════════════════════════
    // DUALITY GAUNTLET
    // ════════════════════════════════════════════════════════════════
    public static final List<Ability> GAUNTLET = List.of(
            new Ability("dg_slam", "Terminal Slam", 70, 0xFFE0E0E0, DualityAbilities::terminalSlam),
            new Ability("dg_grasp", "Event Grasp", 180, 0xFFB0B0B0, DualityAbilities::eventGrasp),
            new Ability("dg_aegis", "Aegis of Both", 500, 0xFFFFFFFF, DualityAbilities::aegis),
            new Ability("dg_ruin", "Ruin", 5400, 0xFF101010, DualityAbilities::ruin));

    private static void terminalSlam(ServerLevel l, ServerPlayer p) {
        // The slam point lies 3 blocks ahead of the feet on the flattened look direction, so the
        // blast lands in front of the caster and not on them.
        Vec3 c = p.position().add(p.getLookAngle().multiply(1, 0, 1).normalize().scale(3));
        AbilityFx.shockwave(l, c, 9, ParticleTypes.EXPLOSION, ParticleTypes.FLASH);
        for (LivingEntity e : AbilityFx.targets(l, c, 9)) {
            AbilityFx.hurt(l, p, e, 720f);
            // The velocity is set after hurt, so it replaces whatever motion the hit left behind
            // and every target is launched straight up at 0.8 with no sideways drift.
            e.setDeltaMovement(0, 0.8, 0);
            // hurtMarked flags the entity so the server sends its changed velocity to clients;
            // without it, moves set on the server may not show up on the client.
            e.hurtMarked = true;
        }
        AbilityFx.sound(l, c, SoundEvents.GENERIC_EXPLODE.value(), 1.6f, 0.5f);
    }

    private static void eventGrasp(ServerLevel l, ServerPlayer p) {
        // Unlike the slam, this centre uses the full look vector, pitch included, so aiming upward
        // moves the grasp point up into the air.
        Vec3 c = p.position().add(p.getLookAngle().scale(10));
        for (LivingEntity e : AbilityFx.targets(l, c, 18)) {
            // Each target is pulled toward the grasp point at speed 2. A target standing exactly
            // on the point gets a zero vector after normalizing and is held still.
            Vec3 pull = c.subtract(e.position()).normalize().scale(2.0);
            e.setDeltaMovement(pull);
            e.hurtMarked = true;
            AbilityFx.hurt(l, p, e, 380f);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 5));
        }
        AbilityFx.ring(l, c, 18, CFParticles.DUALITY_DARK.get(), 80);
        AbilityFx.sound(l, c, SoundEvents.WARDEN_SONIC_BOOM, 1.4f, 0.7f);
    }

    private static void aegis(ServerLevel l, ServerPlayer p) {
        for (ServerPlayer sp : List.copyOf(l.players())) {
            if (sp.distanceToSqr(p) > 400)
                continue;
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 4));
            sp.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 400, 6));
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 1));
        }
        AbilityFx.ring(l, p.position(), 6, CFParticles.DUALITY_LIGHT.get(), 44);
        AbilityFx.sound(l, p.position(), SoundEvents.BEACON_ACTIVATE, 1.5f, 1.0f);
    }

    private static void ruin(ServerLevel l, ServerPlayer p) {
        // FINISHER: a torrent of pillars and helixes advancing along the look direction
        Vec3 dir = p.getLookAngle().multiply(1, 0, 1).normalize();
        // The loop takes 58 samples from d=2 to d=59. At each one it draws a 16-high pillar and a
        // helix and hurts everything within 6 blocks, so neighbouring samples overlap heavily.
        for (double d = 2; d < 60; d += 1) {
            Vec3 at = p.position().add(dir.scale(d));
            AbilityFx.pillar(l, at, 16, CFParticles.DUALITY_DARK.get());
            AbilityFx.helix(l, at, 10, 2, CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
            for (LivingEntity e : AbilityFx.targets(l, at, 6))
                AbilityFx.hurt(l, p, e, 5200f);
        }
        AbilityFx.sound(l, p.position(), SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 0.3f);
    }

    // ════════════════════════════════════════════════════════════════
    // DUALITY RAZOR
    // ════════════════════════════════════════════════════════════════
    public static final List<Ability> RAZOR = List.of(
            new Ability("dr_pierce", "Hairline", 40, 0xFFFFFFFF, DualityAbilities::hairline),
            new Ability("dr_scatter", "Both Barrels", 140, 0xFFDDDDDD, DualityAbilities::bothBarrels),
            new Ability("dr_mark", "Foregone", 300, 0xFFBBBBBB, DualityAbilities::foregone),
            new Ability("dr_line", "Terminus", 4800, 0xFF303030, DualityAbilities::terminus));

    private static void hairline(ServerLevel l, ServerPlayer p) {
        Vec3 eye = p.getEyePosition(), dir = p.getLookAngle();
        // The drawn beam and the damage loop below both run 40 blocks along the same unflattened
        // eye ray.
        AbilityFx.beam(l, eye, dir, 40, CFParticles.DUALITY_LIGHT.get());
        // Sampling every 0.8 blocks with a 1.4 radius gives 50 overlapping spheres from d=0 to
        // d=39.2, which leaves no gaps along the line.
        for (double d = 0; d < 40; d += 0.8)
            for (LivingEntity e : AbilityFx.targets(l, eye.add(dir.scale(d)), 1.4))
                AbilityFx.hurt(l, p, e, 420f);
        AbilityFx.sound(l, eye, SoundEvents.ARROW_SHOOT, 1.4f, 0.6f);
    }

    private static void bothBarrels(ServerLevel l, ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        // Thirteen beams fan out from -30 to +30 degrees in 5-degree steps, each turned about the
        // vertical axis by yRot.
        for (int i = -6; i <= 6; i++) {
            Vec3 dir = p.getLookAngle().yRot((float) Math.toRadians(i * 5));
            // In Java, -5 % 2 is -1, so negative odd i also fails the test and the beams alternate
            // light and dark evenly across the whole fan.
            AbilityFx.beam(l, eye, dir, 24, i % 2 == 0 ? CFParticles.DUALITY_LIGHT.get() : CFParticles.DUALITY_DARK.get());
            // Each 24-block beam is sampled at 0, 1.2 and so on up to 22.8, which is 20 points
            // with a 1.5 radius.
            for (double d = 0; d < 24; d += 1.2)
                for (LivingEntity e : AbilityFx.targets(l, eye.add(dir.scale(d)), 1.5))
                    AbilityFx.hurt(l, p, e, 190f);
        }
        AbilityFx.sound(l, eye, SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 1.4f);
    }

    private static void foregone(ServerLevel l, ServerPlayer p) {
        // Every target within 32 blocks is marked and weakened, and it also takes a small hit
        // after the debuffs are applied.
        for (LivingEntity e : AbilityFx.targets(l, p.position(), 32)) {
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 400, 0));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 4));
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 2));
            AbilityFx.pillar(l, e.position(), 3, CFParticles.DUALITY_LIGHT.get());
            AbilityFx.hurt(l, p, e, 260f);
        }
        AbilityFx.sound(l, p.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.5f, 0.7f);
    }

    private static void terminus(ServerLevel l, ServerPlayer p) {
        // FINISHER: heavy beam with explosions along its length
        Vec3 eye = p.getEyePosition(), dir = p.getLookAngle();
        AbilityFx.heavyBeam(l, eye, dir, 90, 4, CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
        AbilityFx.emit(l, ParticleTypes.FLASH, eye.x, eye.y, eye.z, 20, 2, 2, 2, 0);
        // The loop takes 180 samples, 0.5 apart, along the 90-block beam.
        for (double d = 0; d < 90; d += 0.5) {
            Vec3 at = eye.add(dir.scale(d));
            // Because 0.5 is exact in binary, d stays exact and d % 8 is exactly 0 at 0, 8, ...,
            // 88. That gives 12 explosion emitters, one every 8 blocks.
            if (d % 8 < 0.5)
                AbilityFx.emit(l, ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
            for (LivingEntity e : AbilityFx.targets(l, at, 4.5))
                AbilityFx.hurt(l, p, e, 5000f);
        }
        AbilityFx.sound(l, eye, SoundEvents.WARDEN_SONIC_BOOM, 2.0f, 0.4f);
    }

    // ════════════════════════════════════════════════════════════════
    // DUALITY CONCLAVE
    // ════════════════════════════════════════════════════════════════
    public static final List<Ability> CONCLAVE = List.of(
            new Ability("dc_host", "Twin Host", 120, 0xFFEEEEEE, DualityAbilities::twinHost),
            new Ability("dc_buff", "Ascendancy", 260, 0xFFCCCCCC, DualityAbilities::ascendancy),
            new Ability("dc_burst", "Cacophony", 200, 0xFFAAAAAA, DualityAbilities::cacophony),
            new Ability("dc_legion", "Legion Eternal", 5400, 0xFF181818, DualityAbilities::legionEternal));

    private static void twinHost(ServerLevel l, ServerPlayer p) {
        // The meaning of the numeric arguments and the name label is set by SummonHelper.summon.
        // The finisher below passes larger values with the same shape.
        SummonHelper.summon(l, p, 8, 40, 180, 260, "Twin");
        AbilityFx.ring(l, p.position(), 4, CFParticles.DUALITY_LIGHT.get(), 30);
    }

    private static void ascendancy(ServerLevel l, ServerPlayer p) {
        for (ServerPlayer sp : List.copyOf(l.players())) {
            // 576 is again 24 squared, the same 24-block range as perfectBalance.
            if (sp.distanceToSqr(p) > 576)
                continue;
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 3));
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 2));
            sp.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 400, 3));
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 2));
            sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 400, 2));
            AbilityFx.pillar(l, sp.position(), 4, CFParticles.DUALITY_LIGHT.get());
        }
        AbilityFx.sound(l, p.position(), SoundEvents.BEACON_POWER_SELECT, 1.6f, 1.2f);
    }

    private static void cacophony(ServerLevel l, ServerPlayer p) {
        for (LivingEntity e : AbilityFx.targets(l, p.position(), 22)) {
            AbilityFx.hurt(l, p, e, 900f);
            // The push points outward from the caster at horizontal speed 2.2. The vertical part
            // is then replaced by a fixed 0.7 lift, so every target is thrown up by the same
            // amount whatever their height difference from the caster.
            Vec3 push = e.position().subtract(p.position()).normalize().scale(2.2);
            // This is set after hurt so the outward throw overrides any motion the hit applied.
            e.setDeltaMovement(push.x, 0.7, push.z);
            e.hurtMarked = true;
        }
        AbilityFx.ring(l, p.position(), 22, CFParticles.SHOCK.get(), 60);
        AbilityFx.sound(l, p.position(), SoundEvents.WARDEN_SONIC_BOOM, 1.8f, 1.0f);
    }

    private static void legionEternal(ServerLevel l, ServerPlayer p) {
        // FINISHER: summons an eternal legion
        SummonHelper.summon(l, p, 20, 60, 420, 700, "Eternal");
        AbilityFx.dome(l, p.position(), 18, CFParticles.DUALITY_LIGHT.get());
        AbilityFx.helix(l, p.position(), 14, 3, CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
        AbilityFx.pillarRing(l, p.position(), 12, 20, 10, ParticleTypes.SOUL);
        AbilityFx.emit(l, ParticleTypes.FLASH, p.getX(), p.getY() + 3, p.getZ(), 40, 8, 6, 8, 0);
        AbilityFx.sound(l, p.position(), SoundEvents.EVOKER_CAST_SPELL, 2.0f, 0.4f);
    }

    // ════════════════════════════════════════════════════════════════
    // DUALITY EQUILIBRIUM
    // ════════════════════════════════════════════════════════════════
    public static final List<Ability> EQUILIBRIUM = List.of(
            new Ability("eq_lance", "Zero Point", 50, 0xFFFFFFFF, DualityAbilities::zeroPoint),
            new Ability("eq_nova", "Antithesis", 180, 0xFFDDDDDD, DualityAbilities::antithesis),
            new Ability("eq_field", "Stillness", 340, 0xFFBBBBBB, DualityAbilities::stillness),
            new Ability("eq_end", "Heat Death", 5400, 0xFF0A0A0A, DualityAbilities::heatDeath));

    private static void zeroPoint(ServerLevel l, ServerPlayer p) {
        // The centre is 10 blocks ahead on the flattened look direction, and the 7.5 damage radius
        // reaches just past the 7-block flash ring.
        Vec3 c = p.position().add(p.getLookAngle().multiply(1, 0, 1).normalize().scale(10));
        AbilityFx.pillar(l, c, 20, CFParticles.DUALITY_LIGHT.get());
        AbilityFx.ring(l, c, 7, ParticleTypes.FLASH, 40);
        for (LivingEntity e : AbilityFx.targets(l, c, 7.5))
            AbilityFx.hurt(l, p, e, 880f);
        AbilityFx.sound(l, c, SoundEvents.BEACON_ACTIVATE, 1.5f, 1.5f);
    }

    private static void antithesis(ServerLevel l, ServerPlayer p) {
        Vec3 c = p.position();
        // Eight rings are spaced 3.5 apart, from 3.5 out to 28, alternating dark on odd i and
        // light on even i.
        for (int i = 1; i <= 8; i++)
            AbilityFx.ring(l, c, i * 3.5,
                    i % 2 == 0 ? CFParticles.DUALITY_LIGHT.get() : CFParticles.DUALITY_DARK.get(), 36);
        // The damage radius of 28 equals the outermost ring, so the drawn rings show exactly where
        // hits land.
        for (LivingEntity e : AbilityFx.targets(l, c, 28))
            AbilityFx.hurt(l, p, e, 1350f);
        AbilityFx.sound(l, c, SoundEvents.WARDEN_SONIC_BOOM, 1.7f, 0.8f);
    }

    private static void stillness(ServerLevel l, ServerPlayer p) {
        for (LivingEntity e : AbilityFx.targets(l, p.position(), 26)) {
            // Amplifier 9 is Slowness X and 5 is Weakness VI, both lasting 300 ticks.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 300, 9));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 5));
            // Velocity is zeroed and hurtMarked is set so the freeze reaches clients at once,
            // instead of the entity sliding on its current momentum.
            e.setDeltaMovement(Vec3.ZERO);
            e.hurtMarked = true;
            AbilityFx.ring(l, e.position(), 1.2, CFParticles.FROST.get(), 12);
        }
        AbilityFx.sound(l, p.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.6f, 0.5f);
    }

    private static void heatDeath(ServerLevel l, ServerPlayer p) {
        // FINISHER: black hole opens
        Vec3 c = p.position();
        // The black hole is placed 16 blocks along the full look vector from the feet and raised 4
        // more, so its height follows both the caster's pitch and that fixed offset.
        BlackHole.spawn(l, p, c.add(p.getLookAngle().scale(16)).add(0, 4, 0));
        for (int i = 0; i < 60; i++) {
            // As in nothingRemains, the uniform radius crowds the 60 bursts toward the centre,
            // here out to 40 blocks and 10 blocks high.
            double a = l.random.nextDouble() * Math.PI * 2, r = l.random.nextDouble() * 40;
            AbilityFx.emit(l, CFParticles.DUALITY_DARK.get(), c.x + Math.cos(a) * r, c.y + l.random.nextDouble() * 10,
                    c.z + Math.sin(a) * r, 2, 0.3, 0.3, 0.3, 0.01);
        }
        AbilityFx.dome(l, c, 34, CFParticles.DUALITY_DARK.get());
        AbilityFx.shockwave(l, c, 40, CFParticles.DUALITY_DARK.get(), CFParticles.DUALITY_LIGHT.get());
        AbilityFx.pillarRing(l, c, 24, 24, 18, CFParticles.DUALITY_DARK.get());
        // The 40-block damage radius matches the shockwave and reaches past the 34-block dome.
        for (LivingEntity e : AbilityFx.targets(l, c, 40))
            AbilityFx.hurt(l, p, e, 3200f);
        AbilityFx.sound(l, c, SoundEvents.WARDEN_SONIC_BOOM, 2.0f, 0.2f);
    }
}
