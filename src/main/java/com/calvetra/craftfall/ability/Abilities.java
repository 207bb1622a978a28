/*
 * Builds eleven fixed, ordered lists of four abilities each and implements every ability as a
 * private static handler taking the server level and the casting player. Each Ability pairs an id,
 * a display name, an integer, a colour and one of these handlers. Most handlers follow the same
 * order: derive an anchor point from the caster's position or look vector, draw particles through
 * AbilityFx, collect LivingEntity targets within a radius of that point, then apply
 * AbilityFx.hurt, mob effects or new motion, and finish with a sound. Some handlers instead buff
 * the caster, buff players returned by PartyManager.nearbyMembers, or hand off to
 * SummonHelper.summon or BlackHole.spawn. The class keeps no mutable state, so handlers are
 * independent and can run in any order.
 */
package com.calvetra.craftfall.ability;

import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Ability kits, four abilities per path. */
public class Abilities {

    // ------------------------------------------------------------------ Halo path

    public static final List<Ability> HALO = List.of(
        new Ability("halo_lance",   "Lance of Light",    40, 0xFFF6E8A0, Abilities::lance),
        new Ability("halo_pillar",  "Pillar of Judgement", 140, 0xFFFFF4C0, Abilities::pillar),
        new Ability("halo_spikes",  "Radiant Spikes",    200, 0xFFEFE0B0, Abilities::spikes),
        new Ability("halo_meteor",  "Falling Star",      2400, 0xFFFFD070, Abilities::meteor));

    /**
     * Hits along a straight 26-block line from the eye by testing spheres of radius 1.6 centred
     * every 1 block, at d = 0 through 25 (26 samples).
     */
    private static void lance(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        double length = 26;
        AbilityFx.beam(level, eye, dir, length, CFParticles.SLASH_LIGHT.get());
        for (double d = 0; d < length; d += 1.0) {
            Vec3 p = eye.add(dir.scale(d));
            // Adjacent spheres overlap because their 1.0 spacing is under the 3.2 diameter. An
            // entity near the line can therefore sit in several spheres, and hurt is called once
            // for each sphere that contains it.
            for (LivingEntity target : AbilityFx.targets(level, p, 1.6))
                AbilityFx.hurt(level, player, target, 55f);
        }
        AbilityFx.sound(level, eye, SoundEvents.AMETHYST_BLOCK_CHIME, 0.9f, 1.6f);
    }

    /**
     * Strikes a fixed spot 6 blocks ahead on the horizontal plane, hitting within 4.5 blocks for
     * 190 and applying Glowing.
     */
    private static void pillar(ServerLevel level, ServerPlayer player) {
        // multiply(1, 0, 1) drops the vertical part of the look vector so the spot stays level
        // with the player. If the player looks straight up or down, the remainder is near zero,
        // Vec3.normalize returns ZERO, and the spot becomes the player's own position.
        Vec3 spot = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(6));
        AbilityFx.pillar(level, spot, 14, CFParticles.SLASH_LIGHT.get());
        AbilityFx.ring(level, spot, 4, ParticleTypes.FLASH, 24);
        for (LivingEntity target : AbilityFx.targets(level, spot, 4.5)) {
            AbilityFx.hurt(level, player, target, 190f);
            // The duration is 100 ticks and amplifier 0 is level I. The flags mean not ambient,
            // particles visible and icon shown. Every other effect in this class uses the same
            // flags.
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, true, true));
        }
        AbilityFx.sound(level, spot, SoundEvents.BEACON_ACTIVATE, 1.2f, 1.4f);
    }

    /**
     * Hits every target within 11 blocks of the caster for 95 each, marks each with a short pillar
     * just beyond it, and applies Slowness III for 60 ticks.
     */
    private static void spikes(ServerLevel level, ServerPlayer player) {
        List<LivingEntity> victims = AbilityFx.targets(level, player.position(), 11);
        for (LivingEntity target : victims) {
            // Takes the unit vector from target to caster and subtracts 1.2 of it from the
            // target's position, which lands 1.2 blocks on the far side of the target. A target
            // standing exactly on the caster gives a zero vector, and the pillar then sits on the
            // target.
            Vec3 behind = target.position().subtract(player.position().subtract(target.position())
                .normalize().scale(1.2));
            AbilityFx.pillar(level, behind, 3, CFParticles.SLASH_LIGHT.get());
            AbilityFx.hurt(level, player, target, 95f);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 11, CFParticles.SPARK.get(), 60);
        AbilityFx.sound(level, player.position(), SoundEvents.TRIDENT_RETURN, 1f, 0.8f);
    }

    /**
     * Drops a flame shaft onto a point 9 blocks ahead horizontally, then deals distance-scaled
     * damage within 14 blocks of that point.
     */
    private static void meteor(ServerLevel level, ServerPlayer player) {
        Vec3 impact = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(9));
        for (int i = 0; i < 40; i++) { // descending flame shaft
            double t = i / 40.0;
            // With t = i/40, the height above impact runs from 40 at i = 0 down to 1 at i = 39, so
            // the shaft never reaches ground level.
            Vec3 p = impact.add(0, 40 * (1 - t), 0);
            AbilityFx.emit(level, ParticleTypes.FLAME, p.x, p.y, p.z, 6, 1.2, 1.2, 1.2, 0.05);
        }
        AbilityFx.emit(level, ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y + 1, impact.z, 12, 4, 2, 4, 0);
        AbilityFx.ring(level, impact, 14, ParticleTypes.FLASH, 90);
        for (LivingEntity target : AbilityFx.targets(level, impact, 14)) {
            // Damage falls off linearly to 60 percent at the edge. For example, distance 0 gives
            // 620, distance 7 gives 1 - 0.5 × 0.4 = 0.8 and so 496, and distance 14 gives 372.
            double falloff = 1 - (target.position().distanceTo(impact) / 14) * 0.4;
            AbilityFx.hurt(level, player, target, (float) (620 * falloff));
        }
        AbilityFx.sound(level, impact, SoundEvents.GENERIC_EXPLODE.value(), 1.6f, 0.5f);
    }

    // ------------------------------------------------------------------ Theory path

    public static final List<Ability> THEORY = List.of(
        new Ability("theory_pull",   "Singularity",      120, 0xFF8060C0, Abilities::singularity),
        new Ability("theory_rift",   "Rift Lance",        60, 0xFF9070D0, Abilities::riftLance),
        new Ability("theory_collapse","Collapse",        300, 0xFF6040A0, Abilities::collapse),
        new Ability("theory_hole",   "Theory of Creation", 3600, 0xFF201030, Abilities::blackHole));

    /**
     * Pulls everything within 10 blocks toward a centre 8 blocks along the full look vector, so
     * the centre can be in the air when the caster looks up or down.
     */
    private static void singularity(ServerLevel level, ServerPlayer player) {
        Vec3 centre = player.position().add(player.getLookAngle().scale(8));
        for (LivingEntity target : AbilityFx.targets(level, centre, 10)) {
            // Sets each target's velocity to 1.4 toward the centre, replacing its current motion
            // rather than adding to it. Setting hurtMarked makes the server send that new velocity
            // to clients.
            Vec3 pull = centre.subtract(target.position()).normalize().scale(1.4);
            target.setDeltaMovement(pull);
            target.hurtMarked = true;
            AbilityFx.hurt(level, player, target, 40f);
        }
        AbilityFx.ring(level, centre, 10, ParticleTypes.PORTAL, 70);
        AbilityFx.sound(level, centre, SoundEvents.ENDERMAN_TELEPORT, 1f, 0.5f);
    }

    /**
     * Uses the same sampled-line scheme as lance, with length 30, radius 1.8 and damage 85, drawn
     * with void particles.
     */
    private static void riftLance(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        AbilityFx.beam(level, eye, dir, 30, CFParticles.VOIDMOTE.get());
        for (double d = 0; d < 30; d += 1.0) {
            for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 1.8))
                AbilityFx.hurt(level, player, t, 85f);
        }
        AbilityFx.sound(level, eye, SoundEvents.EVOKER_CAST_SPELL, 1f, 0.7f);
    }

    /**
     * Deals 260 and Weakness III for 200 ticks within 15 blocks of the caster.
     */
    private static void collapse(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position();
        // For r = 1..5, the rings have radii 3, 6, 9, 12 and 15 and use 38, 46, 54, 62 and 70
        // particles. The outermost ring matches the 15-block hit radius.
        for (int r = 1; r <= 5; r++)
            AbilityFx.ring(level, c, r * 3.0, CFParticles.VOIDMOTE.get(), 30 + r * 8);
        for (LivingEntity target : AbilityFx.targets(level, c, 15)) {
            AbilityFx.hurt(level, player, target, 260f);
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 2, false, true, true));
        }
        AbilityFx.sound(level, c, SoundEvents.WARDEN_SONIC_BOOM, 1.4f, 0.6f);
    }

    /**
     * Places the black hole 12 blocks along the unflattened look vector and 3 blocks higher. Any
     * further behaviour belongs to BlackHole.spawn.
     */
    private static void blackHole(ServerLevel level, ServerPlayer player) {
        Vec3 centre = player.position().add(player.getLookAngle().scale(12)).add(0, 3, 0);
        BlackHole.spawn(level, player, centre);
        AbilityFx.sound(level, centre, SoundEvents.WARDEN_SONIC_BOOM, 2f, 0.3f);
    }

    // ------------------------------------------------------------------ Ending path

    public static final List<Ability> ENDING = List.of(
        new Ability("end_cleave",  "World Cleave",     50, 0xFFE05050, Abilities::worldCleave),
        new Ability("end_step",    "Void Step",        90, 0xFFB04040, Abilities::voidStep),
        new Ability("end_quake",   "Faultline",       240, 0xFFD07030, Abilities::faultline),
        new Ability("end_finale",  "End of the Universe", 4800, 0xFFFF4020, Abilities::universeEnd));

    /**
     * Hits a 6-block sphere centred 4 blocks ahead, so the sphere also reaches 2 blocks behind the
     * caster.
     */
    private static void worldCleave(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(4));
        for (LivingEntity t : AbilityFx.targets(level, forward, 6))
            AbilityFx.hurt(level, player, t, 210f);
        AbilityFx.ring(level, forward, 6, CFParticles.SLASH_LIGHT.get(), 30);
        AbilityFx.sound(level, forward, SoundEvents.PLAYER_ATTACK_SWEEP, 1.3f, 0.5f);
    }

    /**
     * Moves the caster 11 blocks horizontally in the look direction, then hits within 5 blocks of
     * the landing point for 130.
     */
    private static void voidStep(ServerLevel level, ServerPlayer player) {
        Vec3 from = player.position();
        Vec3 to = from.add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(11));
        // The trail is drawn before the teleport, starting 1 block above the old position, so it
        // runs from where the caster left toward where they arrive.
        AbilityFx.beam(level, from.add(0, 1, 0), to.subtract(from).normalize(), 11, ParticleTypes.PORTAL);
        // Only x and z change; the current Y is kept, so the caster lands at their original height
        // whatever the terrain there.
        player.teleportTo(to.x, player.getY(), to.z);
        // Clearing fallDistance stops any fall already built up from being applied after the jump.
        player.fallDistance = 0;
        for (LivingEntity t : AbilityFx.targets(level, to, 5))
            AbilityFx.hurt(level, player, t, 130f);
        AbilityFx.sound(level, to, SoundEvents.ENDERMAN_TELEPORT, 1f, 1.2f);
    }

    /**
     * Walks a horizontal line from 2 to under 26 blocks in steps of 1.2, which gives 20 points
     * with the last at 24.8. Each point gets a lava pillar and a 3-block hit sphere for 90.
     */
    private static void faultline(ServerLevel level, ServerPlayer player) {
        Vec3 dir = player.getLookAngle().multiply(1, 0, 1).normalize();
        for (double d = 2; d < 26; d += 1.2) {
            Vec3 p = player.position().add(dir.scale(d));
            AbilityFx.pillar(level, p, 4, ParticleTypes.LAVA);
            for (LivingEntity t : AbilityFx.targets(level, p, 3))
                AbilityFx.hurt(level, player, t, 90f);
        }
        AbilityFx.sound(level, player.position(), SoundEvents.GENERIC_EXPLODE.value(), 1.4f, 0.4f);
    }

    /**
     * Deals 1400 to everything within 40 blocks of the caster.
     */
    private static void universeEnd(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position();
        // The six rings for wave = 0..5 have radii 4, 9, 14, 19, 24 and 29 with 20 to 50 particles
        // each, so the 40-block hit radius reaches beyond the outermost ring.
        for (int wave = 0; wave < 6; wave++)
            AbilityFx.ring(level, c, 4 + wave * 5.0, ParticleTypes.EXPLOSION_EMITTER, 20 + wave * 6);
        AbilityFx.emit(level, ParticleTypes.FLASH, c.x, c.y + 4, c.z, 30, 12, 8, 12, 0);
        for (LivingEntity t : AbilityFx.targets(level, c, 40))
            AbilityFx.hurt(level, player, t, 1400f);
        AbilityFx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), 2f, 0.3f);
    }

    // ------------------------------------------------------------------ Aurora path

    public static final List<Ability> AURORA = List.of(
        new Ability("aurora_volley", "Splitfire",        40, 0xFF70D0C0, Abilities::splitfire),
        new Ability("aurora_mark",   "Hunter's Mark",   120, 0xFF60C0B0, Abilities::huntersMark),
        new Ability("aurora_rain",   "Arrow Rain",      260, 0xFF80E0D0, Abilities::arrowRain),
        new Ability("aurora_final",  "Requiem",        3000, 0xFFA0FFE0, Abilities::requiem));

    /**
     * Fires seven sampled lines, each 22 long, spread horizontally around the look direction.
     */
    private static void splitfire(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        for (int i = -3; i <= 3; i++) {
            // yRot turns the look vector about the vertical axis by i × 7 degrees, so for i =
            // -3..3 the lines span -21 to +21 degrees. The lines converge near the eye, so a close
            // target can fall in several of them.
            Vec3 dir = player.getLookAngle().yRot((float) Math.toRadians(i * 7));
            AbilityFx.beam(level, eye, dir, 22, CFParticles.EMBER.get());
            // Samples at 0, 1.4 and so on up to 21.0, which is 16 points per line, each with a 1.4
            // radius.
            for (double d = 0; d < 22; d += 1.4) {
                for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 1.4))
                    AbilityFx.hurt(level, player, t, 48f);
            }
        }
        AbilityFx.sound(level, eye, SoundEvents.ARROW_SHOOT, 1.2f, 1.4f);
    }

    private static void huntersMark(ServerLevel level, ServerPlayer player) {
        for (LivingEntity target : AbilityFx.targets(level, player.position(), 24)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 2, false, true, true));
            AbilityFx.pillar(level, target.position(), 2.5, CFParticles.EMBER.get());
        }
        AbilityFx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1f, 1.2f);
    }

    /**
     * Draws 60 falling streaks over a 9-block disc centred 10 blocks ahead, then deals 320 once to
     * everything within 9 blocks of that centre.
     */
    private static void arrowRain(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(10));
        for (int i = 0; i < 60; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // The radius is drawn uniformly rather than by area, so the streaks cluster toward the
            // middle of the disc. Each streak starts 12 blocks above the disc and has height 12.
            double r = level.random.nextDouble() * 9;
            Vec3 p = c.add(Math.cos(a) * r, 12, Math.sin(a) * r);
            AbilityFx.pillar(level, p, 12, CFParticles.SPARK.get());
        }
        for (LivingEntity t : AbilityFx.targets(level, c, 9))
            AbilityFx.hurt(level, player, t, 320f);
        AbilityFx.sound(level, c, SoundEvents.ARROW_SHOOT, 1.6f, 0.6f);
    }

    /**
     * Draws the same 50-block beam three times for density, then samples every 0.8 blocks (63
     * points, d = 0 to 49.6) with a 2.6 radius for 900 each.
     */
    private static void requiem(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        for (int pass = 0; pass < 3; pass++)
            AbilityFx.beam(level, eye, dir, 50, CFParticles.SLASH_LIGHT.get());
        for (double d = 0; d < 50; d += 0.8) {
            for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 2.6))
                AbilityFx.hurt(level, player, t, 900f);
        }
        AbilityFx.sound(level, eye, SoundEvents.WARDEN_SONIC_BOOM, 1.8f, 1f);
    }

    // ------------------------------------------------------------------ Choir path

    public static final List<Ability> CHOIR = List.of(
        new Ability("choir_call",  "Muster",          100, 0xFFC080E0, Abilities::muster),
        new Ability("choir_ward",  "Warding Hymn",    160, 0xFFB070D0, Abilities::wardingHymn),
        new Ability("choir_burst", "Dissonance",      240, 0xFFD090F0, Abilities::dissonance),
        new Ability("choir_final", "Grand Chorus",   3600, 0xFFE0A0FF, Abilities::grandChorus));

    /**
     * Passes a count-like set of numbers and a label to SummonHelper.summon and draws a rune ring.
     * grandChorus calls the same helper with larger values for every numeric argument.
     */
    private static void muster(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 4, 30, 40, 70, "Chorister");
        AbilityFx.ring(level, player.position(), 3, CFParticles.RUNE.get(), 24);
    }

    /**
     * Buffs only the caster, with Resistance III and Regeneration II for 200 ticks.
     */
    private static void wardingHymn(ServerLevel level, ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, true, true));
        AbilityFx.ring(level, player.position(), 4, ParticleTypes.HEART, 20);
        AbilityFx.sound(level, player.position(), SoundEvents.BEACON_POWER_SELECT, 1f, 1.3f);
    }

    /**
     * Deals 240 to everything within 14 blocks and then throws each target outward.
     */
    private static void dissonance(ServerLevel level, ServerPlayer player) {
        for (LivingEntity target : AbilityFx.targets(level, player.position(), 14)) {
            AbilityFx.hurt(level, player, target, 240f);
            Vec3 push = target.position().subtract(player.position()).normalize().scale(1.6);
            // The push is set after hurt, replacing whatever motion the target then has. It uses
            // only the horizontal part of the outward vector and a fixed 0.5 upward, so every
            // target is lifted by the same amount.
            target.setDeltaMovement(push.x, 0.5, push.z);
            target.hurtMarked = true;
        }
        AbilityFx.ring(level, player.position(), 14, CFParticles.SHOCK.get(), 40);
        AbilityFx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, 1.4f, 1.1f);
    }

    /**
     * Calls SummonHelper.summon with larger values than muster and adds a flash burst 2 blocks
     * above the caster.
     */
    private static void grandChorus(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 12, 45, 90, 150, "Grand Chorister");
        AbilityFx.emit(level, ParticleTypes.FLASH, player.getX(), player.getY() + 2, player.getZ(), 12, 4, 2, 4, 0);
        AbilityFx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, 2f, 0.6f);
    }

    // ------------------------------------------------------------------ DualityEdge path

    public static final List<Ability> DUALITY_EDGE = List.of(
        new Ability("de_split",  "Split Second",     60, 0xFFFFFFFF, Abilities::splitSecond),
        new Ability("de_line",   "Dividing Line",   160, 0xFFDDDDDD, Abilities::dividingLine),
        new Ability("de_mirror", "Mirror Guard",    300, 0xFFAAAAAA, Abilities::mirrorGuard),
        new Ability("de_verdict","Verdict",        3000, 0xFF202020, Abilities::verdict));

    /**
     * Has the same shape as worldCleave but with a 6.5 radius and 340 damage, so its sphere
     * reaches 2.5 blocks behind the caster.
     */
    private static void splitSecond(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(4));
        for (LivingEntity t : AbilityFx.targets(level, forward, 6.5))
            AbilityFx.hurt(level, player, t, 340f);
        AbilityFx.ring(level, forward, 6.5, CFParticles.SLASH_LIGHT.get(), 32);
        AbilityFx.sound(level, forward, SoundEvents.PLAYER_ATTACK_SWEEP, 1.3f, 0.6f);
    }

    /**
     * Separates visuals from damage: particles are placed every 0.5 blocks along 90 blocks, while
     * hit spheres are tested every 1.5.
     */
    private static void dividingLine(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        double length = 90;
        for (double d = 0; d < length; d += 0.5) {
            Vec3 p = eye.add(dir.scale(d));
            // In Java, -2 % 2 is 0 and -3 % 2 is -1. Offsets i = -2, 0 and 2 therefore get light
            // particles and i = -3, -1, 1 and 3 get void, spaced 0.45 apart from -1.35 to +1.35.
            for (int i = -3; i <= 3; i++) // vertical stack alternating light and void particles
                AbilityFx.emit(level, i % 2 == 0 ? CFParticles.SLASH_LIGHT.get() : CFParticles.VOIDMOTE.get(),
                    p.x, p.y + i * 0.45, p.z, 1, 0, 0, 0, 0);
        }
        // Tests 60 points at d = 0 to 88.5 with radius 3.2 for 520 each. The spheres overlap, so
        // targets near the line can be hit at more than one point.
        for (double d = 0; d < length; d += 1.5)
            for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 3.2))
                AbilityFx.hurt(level, player, t, 520f);
        AbilityFx.sound(level, eye, SoundEvents.WARDEN_SONIC_BOOM, 2f, 0.7f);
    }

    /**
     * Buffs only the caster for 240 ticks: Resistance IV, Strength III, Speed II and Regeneration
     * II.
     */
    private static void mirrorGuard(ServerLevel level, ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, 3, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 240, 2, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 240, 1, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 240, 1, false, true, true));
        AbilityFx.ring(level, player.position(), 3, CFParticles.SLASH_LIGHT.get(), 40);
        AbilityFx.sound(level, player.position(), SoundEvents.BEACON_ACTIVATE, 1f, 1.6f);
    }

    /**
     * Deals 2200 to everything within 45 blocks of the caster.
     */
    private static void verdict(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position();
        // rings alternate between light and void particles
        for (int r = 1; r <= 8; r++)
            AbilityFx.ring(level, c, r * 5.0, r % 2 == 0 ? CFParticles.SLASH_LIGHT.get() : CFParticles.VOIDMOTE.get(), 24 + r * 6);
        AbilityFx.emit(level, ParticleTypes.FLASH, c.x, c.y + 3, c.z, 24, 10, 6, 10, 0);
        for (LivingEntity t : AbilityFx.targets(level, c, 45))
            AbilityFx.hurt(level, player, t, 2200f);
        AbilityFx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), 2f, 0.35f);
    }

    // ------------------------------------------------------------------ DualityGauntlet path

    public static final List<Ability> DUALITY_GAUNTLET = List.of(
        new Ability("dg_slam",     "Shatterpoint",     50, 0xFFEEEEEE, Abilities::shatterpoint),
        new Ability("dg_grip",     "Gravity Grip",    140, 0xFFCCCCCC, Abilities::gravityGrip),
        new Ability("dg_bulwark",  "Bulwark",         260, 0xFF999999, Abilities::bulwark),
        new Ability("dg_collapse", "Total Collapse",  2600, 0xFF303030, Abilities::totalCollapse));

    /**
     * Hits within 7 blocks of the caster for 300, then launches each target outward and upward.
     */
    private static void shatterpoint(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position();
        AbilityFx.ring(level, c, 7, ParticleTypes.EXPLOSION, 30);
        for (LivingEntity t : AbilityFx.targets(level, c, 7)) {
            AbilityFx.hurt(level, player, t, 300f);
            // The new velocity is 0.9 along the unit vector away from the caster plus 0.4 up. A
            // target on the caster's exact position gets a zero direction and is only lifted.
            t.setDeltaMovement(t.position().subtract(c).normalize().scale(0.9).add(0, 0.4, 0));
            t.hurtMarked = true;
        }
        AbilityFx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 0.9f);
    }

    /**
     * Pulls everything within 14 blocks toward a point 6 blocks along the full look vector at
     * speed 1.5. It then deals 120 and applies Slowness V for 100 ticks.
     */
    private static void gravityGrip(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position().add(player.getLookAngle().scale(6)); // grip where you look
        for (LivingEntity t : AbilityFx.targets(level, c, 14)) {
            t.setDeltaMovement(c.subtract(t.position()).normalize().scale(1.5));
            t.hurtMarked = true;
            AbilityFx.hurt(level, player, t, 120f);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 4, false, true, true));
        }
        AbilityFx.ring(level, c, 14, ParticleTypes.PORTAL, 60);
        AbilityFx.sound(level, c, SoundEvents.ENDERMAN_TELEPORT, 1.2f, 0.5f);
    }

    /**
     * Buffs only the caster for 300 ticks, with amplifier 4 on both, which is Resistance V and
     * Absorption V.
     */
    private static void bulwark(ServerLevel level, ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 4, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 4, false, true, true));
        AbilityFx.ring(level, player.position(), 2.5, CFParticles.SPARK.get(), 30);
        AbilityFx.sound(level, player.position(), SoundEvents.ANVIL_LAND, 0.9f, 1.4f);
    }

    /**
     * Spawns a black hole 10 blocks along the look vector and 3 up, and also deals 800 at once
     * within 20 blocks of that point.
     */
    private static void totalCollapse(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position().add(player.getLookAngle().scale(10)).add(0, 3, 0);
        BlackHole.spawn(level, player, c);
        for (LivingEntity t : AbilityFx.targets(level, c, 20))
            AbilityFx.hurt(level, player, t, 800f);
        AbilityFx.sound(level, c, SoundEvents.WARDEN_SONIC_BOOM, 2f, 0.3f);
    }

    // ------------------------------------------------------------------ DualityRazor path

    public static final List<Ability> DUALITY_RAZOR = List.of(
        new Ability("dr_pierce",  "Hairline",        45, 0xFFF0F0F0, Abilities::hairline),
        new Ability("dr_mark",    "Dead Centre",    130, 0xFFD0D0D0, Abilities::deadCentre),
        new Ability("dr_wall",    "Suppressing Fire", 240, 0xFFB0B0B0, Abilities::suppressingFire),
        new Ability("dr_zero",    "Zero Hour",     2800, 0xFF404040, Abilities::zeroHour));

    /**
     * Samples a 60-block line every block, 60 points, with radius 1.6 for 380 each.
     */
    private static void hairline(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        AbilityFx.beam(level, eye, dir, 60, CFParticles.SLASH_LIGHT.get());
        for (double d = 0; d < 60; d += 1.0)
            for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 1.6))
                AbilityFx.hurt(level, player, t, 380f);
        AbilityFx.sound(level, eye, SoundEvents.ARROW_SHOOT, 1.4f, 0.5f);
    }

    private static void deadCentre(ServerLevel level, ServerPlayer player) {
        for (LivingEntity target : AbilityFx.targets(level, player.position(), 30)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 400, 0, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 3, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 2, false, true, true));
            AbilityFx.pillar(level, target.position(), 3, CFParticles.EMBER.get());
        }
        AbilityFx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 1.0f);
    }

    /**
     * Each of the nine lines is 34 long and sampled every 2.0 blocks, at d = 0 to 32 (17 points).
     * The 1.6 radius still overlaps between samples.
     */
    private static void suppressingFire(ServerLevel level, ServerPlayer player) {
        Vec3 dir = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        for (int fan = -4; fan <= 4; fan++) { // nine beams fanned 5 degrees apart
            Vec3 d = dir.yRot((float) Math.toRadians(fan * 5));
            AbilityFx.beam(level, eye, d, 34, CFParticles.SPARK.get());
            for (double dist = 0; dist < 34; dist += 2.0)
                for (LivingEntity t : AbilityFx.targets(level, eye.add(d.scale(dist)), 1.6))
                    AbilityFx.hurt(level, player, t, 120f);
        }
        AbilityFx.sound(level, eye, SoundEvents.ARROW_SHOOT, 1.6f, 1.4f);
    }

    /**
     * Draws the beam four times, then tests 125 points from d = 0 to 99.2 every 0.8 blocks, with
     * radius 4.0 for 1800 each.
     */
    private static void zeroHour(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        for (int pass = 0; pass < 4; pass++)
            AbilityFx.beam(level, eye, dir, 100, CFParticles.SLASH_LIGHT.get());
        for (double d = 0; d < 100; d += 0.8)
            for (LivingEntity t : AbilityFx.targets(level, eye.add(dir.scale(d)), 4.0))
                AbilityFx.hurt(level, player, t, 1800f);
        AbilityFx.sound(level, eye, SoundEvents.WARDEN_SONIC_BOOM, 2f, 0.9f);
    }

    // ------------------------------------------------------------------ DualityContinuum path

    public static final List<Ability> DUALITY_CONTINUUM = List.of(
        new Ability("dc_arc",    "Arc Discharge",   50, 0xFFE8E8FF, Abilities::arcDischarge),
        new Ability("dc_uplift", "Uplift",         200, 0xFFD0D0FF, Abilities::uplift),
        new Ability("dc_field",  "Null Field",     260, 0xFFB0B0EE, Abilities::nullField),
        new Ability("dc_genesis","Genesis",       3200, 0xFF8080FF, Abilities::genesis));

    /**
     * Hits every target within 18 blocks of the caster for 260 and draws one spark beam to each.
     */
    private static void arcDischarge(ServerLevel level, ServerPlayer player) {
        List<LivingEntity> victims = AbilityFx.targets(level, player.position(), 18);
        Vec3 from = player.getEyePosition();
        for (LivingEntity t : victims) { // a spark beam from the caster to every target
            // The direction aims at a point 1 block above the target's feet, while the beam length
            // is the eye-to-feet distance.
            AbilityFx.beam(level, from, t.position().add(0, 1, 0).subtract(from).normalize(),
                t.position().distanceTo(from), CFParticles.SPARK.get());
            AbilityFx.hurt(level, player, t, 260f);
        }
        AbilityFx.sound(level, player.position(), SoundEvents.TRIDENT_THUNDER.value(), 1.2f, 1.3f);
    }

    /**
     * Gives each player returned by nearbyMembers within 32 blocks Strength III, Speed II,
     * Regeneration II and Resistance II for 300 ticks, with a ring at each one.
     */
    private static void uplift(ServerLevel level, ServerPlayer player) {
        for (ServerPlayer ally : PartyManager.nearbyMembers(player, 32)) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 300, 2, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 300, 1, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 1, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 1, false, true, true));
            AbilityFx.ring(level, ally.position(), 2, CFParticles.SLASH_LIGHT.get(), 24);
        }
        AbilityFx.sound(level, player.position(), SoundEvents.BEACON_POWER_SELECT, 1f, 1.5f);
    }

    /**
     * Applies Weakness V and Slowness IV for 300 ticks before dealing 200, to everything within 16
     * blocks.
     */
    private static void nullField(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position();
        for (LivingEntity target : AbilityFx.targets(level, c, 16)) {
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 4, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 300, 3, false, true, true));
            AbilityFx.hurt(level, player, target, 200f);
        }
        AbilityFx.ring(level, c, 16, CFParticles.VOIDMOTE.get(), 70);
        AbilityFx.sound(level, c, SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.4f, 0.8f);
    }

    /**
     * Targets a point 12 blocks ahead on the horizontal plane and deals 2400 within 22 blocks of
     * it.
     */
    private static void genesis(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(12));
        for (int ring = 1; ring <= 6; ring++) { // expanding light rings with a flash pillar at the centre
            AbilityFx.ring(level, c, ring * 3.5, CFParticles.SLASH_LIGHT.get(), 30 + ring * 8);
            // The pillar has no loop-dependent argument, so it is drawn six times at the same
            // spot, once for each ring.
            AbilityFx.pillar(level, c, 20, ParticleTypes.FLASH);
        }
        for (LivingEntity t : AbilityFx.targets(level, c, 22))
            AbilityFx.hurt(level, player, t, 2400f);
        AbilityFx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), 2f, 0.4f);
    }

    // ------------------------------------------------------------------ DualityChorus path

    public static final List<Ability> DUALITY_CHORUS = List.of(
        new Ability("dch_host",    "Host",        120, 0xFFEDEDED, Abilities::host),
        new Ability("dch_boon",    "Shared Boon", 200, 0xFFD8D8D8, Abilities::sharedBoon),
        new Ability("dch_wail",    "Wail",        220, 0xFFC0C0C0, Abilities::wail),
        new Ability("dch_legion",  "Legion",     3400, 0xFF505050, Abilities::legion));

    /**
     * Same pattern as muster with a different label and different SummonHelper values.
     */
    private static void host(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 6, 40, 90, 160, "Duality Host");
        AbilityFx.ring(level, player.position(), 3.5, CFParticles.RUNE.get(), 30);
    }

    private static void sharedBoon(ServerLevel level, ServerPlayer player) {
        for (ServerPlayer ally : PartyManager.nearbyMembers(player, 32)) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 1, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 400, 3, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.GLOWING, 400, 0, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 4, ParticleTypes.HEART, 30);
        AbilityFx.sound(level, player.position(), SoundEvents.BEACON_ACTIVATE, 1f, 1.7f);
    }

    /**
     * Deals 420 and applies Weakness IV for 200 ticks to everything within 20 blocks.
     */
    private static void wail(ServerLevel level, ServerPlayer player) {
        for (LivingEntity target : AbilityFx.targets(level, player.position(), 20)) {
            AbilityFx.hurt(level, player, target, 420f);
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 3, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 20, CFParticles.SHOCK.get(), 60);
        AbilityFx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, 1.6f, 1.2f);
    }

    /**
     * Makes the largest summon call of the Choir-style kits and adds a flash burst 2 blocks above
     * the caster.
     */
    private static void legion(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 18, 60, 200, 320, "Legionary");
        AbilityFx.emit(level, ParticleTypes.FLASH, player.getX(), player.getY() + 2, player.getZ(), 20, 5, 3, 5, 0);
        AbilityFx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, 2f, 0.5f);
    }

    // ------------------------------------------------------------------ DualityEffigy path

    public static final List<Ability> DUALITY_EFFIGY = List.of(
        new Ability("def_ward",   "Effigy Ward",  90, 0xFFE0E0E0, Abilities::effigyWard),
        new Ability("def_drain",  "Siphon",      150, 0xFFC8C8C8, Abilities::siphon),
        new Ability("def_swarm",  "Swarm",       240, 0xFFB0B0B0, Abilities::swarm),
        new Ability("def_ascend", "Ascendance", 3200, 0xFF606060, Abilities::ascendance));

    /**
     * Summons wards and gives the caster Resistance III for 200 ticks.
     */
    private static void effigyWard(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 3, 45, 70, 260, "Effigy Ward");
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, true, true));
        AbilityFx.ring(level, player.position(), 3, ParticleTypes.SOUL, 26);
    }

    /**
     * Hits everything within 15 blocks for 240 and heals the caster by an amount based on how many
     * targets were found.
     */
    private static void siphon(ServerLevel level, ServerPlayer player) {
        float healed = 0;
        for (LivingEntity t : AbilityFx.targets(level, player.position(), 15)) {
            AbilityFx.hurt(level, player, t, 240f);
            // Adds a flat 12 per target collected, whatever damage hurt actually dealt or whether
            // the target survived.
            healed += 12f;
            AbilityFx.beam(level, t.position().add(0, 1, 0),
                player.position().add(0, 1, 0).subtract(t.position()).normalize(),
                t.position().distanceTo(player.position()), CFParticles.VOIDMOTE.get());
        }
        // Caps the heal at 40 percent of max health. For example, 5 targets give 60, but with 20
        // max health the cap is 8, so 8 is healed; with no targets heal(0) is called.
        player.heal(Math.min(healed, player.getMaxHealth() * 0.4f));
        AbilityFx.sound(level, player.position(), SoundEvents.SOUL_ESCAPE.value(), 1.2f, 0.8f);
    }

    /**
     * Same summon pattern with its own label and SummonHelper values.
     */
    private static void swarm(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 10, 30, 110, 90, "Swarmling");
        AbilityFx.ring(level, player.position(), 5, CFParticles.RUNE.get(), 40);
    }

    /**
     * Applies party buffs for 600 ticks first, all at amplifier 3 or 2, then summons. The buffs
     * reach only players that nearbyMembers returns at that moment.
     */
    private static void ascendance(ServerLevel level, ServerPlayer player) {
        for (ServerPlayer ally : PartyManager.nearbyMembers(player, 32)) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 3, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 3, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 2, false, true, true));
            ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 2, false, true, true));
        }
        SummonHelper.summon(level, player, 8, 60, 180, 300, "Ascendant");
        AbilityFx.emit(level, ParticleTypes.FLASH, player.getX(), player.getY() + 3, player.getZ(), 26, 6, 4, 6, 0);
        AbilityFx.sound(level, player.position(), SoundEvents.BEACON_ACTIVATE, 2f, 0.6f);
    }
}
