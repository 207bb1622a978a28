/*
 * Defines eight ability lists, four Light and four Dark, each holding three Ability entries whose
 * last argument is a method reference to a private static handler taking the server level and the
 * casting player. Most handlers follow the same order: pick a point, line or radius; damage or
 * affect each entity that AbilityFx.targets returns there; then draw particles and play a sound
 * through AbilityFx. A few handlers only adjust player effects, and some hand off to SummonHelper
 * or PulseNova. The class has no mutable fields, so each call acts once with nothing kept between
 * casts.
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
 * The Ascendant tree — three signature abilities for each Light and Dark path
 * (melee, ranged, summon and mage).
 */
public class AscendantAbilities {

    // =========================================================== LIGHT MELEE
    public static final List<Ability> LIGHT_MELEE = List.of(
            new Ability("lm_arc", "Sunward Arc", 50, 0xFFFFE9A0, AscendantAbilities::sunwardArc),
            new Ability("lm_ward", "Gilded Ward", 260, 0xFFFFF0C0, AscendantAbilities::gildedWard),
            new Ability("lm_lance", "Dawnlance", 160, 0xFFFFF6D0, AscendantAbilities::dawnlance));

    /**
     * Strikes a disc of radius 7 centred in front of the player. It passes 300 to AbilityFx.hurt
     * for each entity targets returns there, then plays a sweep sound at the same centre.
     */
    private static void sunwardArc(ServerLevel level, ServerPlayer player) {
        // multiply(1, 0, 1) drops the vertical part of the look vector, so the centre stays level
        // with the player's feet. For example, a look of (0.6, -0.8, 0) flattens to (0.6, 0, 0),
        // normalizes to (1, 0, 0) and lands 3 blocks along +x. Looking straight up or down leaves
        // a near-zero vector, which Vec3.normalize turns into zero, so the centre falls on the
        // player.
        Vec3 c = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(3));
        AbilityFx.ring(level, c, 7.0, CFParticles.SLASH_LIGHT.get(), 30);
        for (LivingEntity e : AbilityFx.targets(level, c, 7.0)) AbilityFx.hurt(level, player, e, 300f);
        AbilityFx.sound(level, c, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.9f);
    }

    /**
     * Buffs every player within 18 blocks of the caster. The caster is included, since its own
     * distance is zero.
     */
    private static void gildedWard(ServerLevel level, ServerPlayer player) {
        // Iterates a snapshot, so the loop does not walk the level's live player list while
        // effects are being applied.
        for (ServerPlayer p : List.copyOf(level.players())) {
            // Compares squared distances (18 * 18 = 324) to avoid a square root. A player exactly
            // 18 blocks away still qualifies.
            if (p.distanceToSqr(player) > 18 * 18) continue;
            // 220 ticks is 11 seconds at 20 ticks per second, and amplifier 2 is effect level III.
            // The three flags make the effect non-ambient, with visible particles and an icon.
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 220, 2, false, true, true));
            p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 220, 3, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 4.0, CFParticles.SLASH_LIGHT.get(), 26);
        AbilityFx.sound(level, player.position(), SoundEvents.BEACON_POWER_SELECT, 1.1f, 1.4f);
    }

    /**
     * Hits along a straight 34-block line from the eye in the full 3D look direction, so unlike
     * the arcs it can aim up or down.
     */
    private static void dawnlance(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        AbilityFx.beam(level, eye, dir, 34, CFParticles.SLASH_LIGHT.get());
        // Samples the line at d = 0, 1, ..., 33 using spheres of radius 2. Adjacent spheres
        // overlap, so one entity may be returned at several sample points; how repeated calls
        // combine is left to AbilityFx.hurt.
        for (double d = 0; d < 34; d += 1.0) {
            for (LivingEntity e : AbilityFx.targets(level, eye.add(dir.scale(d)), 2.0)) {
                AbilityFx.hurt(level, player, e, 380f);
            }
        }
        AbilityFx.sound(level, eye, SoundEvents.AMETHYST_BLOCK_CHIME, 1.3f, 1.1f);
    }

    // ========================================================== LIGHT RANGED
    public static final List<Ability> LIGHT_RANGED = List.of(
            new Ability("lr_volley", "Sunshot Volley", 60, 0xFFFFE9A0, AscendantAbilities::sunshotVolley),
            new Ability("lr_guard", "Attending Arrows", 240, 0xFFFFF0C0, AscendantAbilities::attendingArrows),
            new Ability("lr_seek", "Seeking Light", 140, 0xFFFFF6D0, AscendantAbilities::seekingLight));

    /**
     * Fires nine rays fanned horizontally around the look direction, drawing each as a beam and
     * sweeping it for targets.
     */
    private static void sunshotVolley(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        for (int i = -4; i <= 4; i++) {
            // yRot turns the look vector about the vertical axis by i * 6 degrees. With i running
            // from -4 to 4, the rays spread from -24 to +24 degrees, a 48-degree fan, and each
            // keeps its pitch.
            Vec3 dir = player.getLookAngle().yRot((float) Math.toRadians(i * 6));
            AbilityFx.beam(level, eye, dir, 26, CFParticles.SLASH_LIGHT.get());
            // Samples each ray every 1.3 blocks with spheres of radius 1.5. Near the player,
            // neighbouring rays and samples overlap, so an entity there can fall inside several of
            // them.
            for (double d = 0; d < 26; d += 1.3) {
                for (LivingEntity e : AbilityFx.targets(level, eye.add(dir.scale(d)), 1.5)) {
                    AbilityFx.hurt(level, player, e, 120f);
                }
            }
        }
        AbilityFx.sound(level, eye, SoundEvents.ARROW_SHOOT, 1.3f, 1.3f);
    }

    /**
     * Gives the caster alone resistance II for 10 seconds, then sends out a burst that damages and
     * shoves back everything within 8 blocks.
     */
    private static void attendingArrows(ServerLevel level, ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1, false, true, true));
        // Draws three concentric rings at radii 2, 3 and 4.
        for (int ring = 0; ring < 3; ring++) {
            AbilityFx.ring(level, player.position(), 2.0 + ring, CFParticles.SPARK.get(), 18);
        }
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 8.0)) {
            AbilityFx.hurt(level, player, e, 220f);
            // Replaces the target's velocity with a push of length 1.2 pointing from the player
            // outward. A target standing exactly on the player's position gives a zero vector
            // after normalize and is not moved.
            e.setDeltaMovement(e.position().subtract(player.position()).normalize().scale(1.2));
            // Flags the entity so the server sends its changed velocity to clients. Without it,
            // the push would not show client-side for players.
            e.hurtMarked = true;
        }
        AbilityFx.sound(level, player.position(), SoundEvents.CROSSBOW_LOADING_END.value(), 1.2f, 1.2f);
    }

    /**
     * Hits every entity that targets returns within 20 blocks, drawing a beam to each one before
     * damaging it.
     */
    private static void seekingLight(ServerLevel level, ServerPlayer player) {
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 20.0)) {
            // The beam aims from the eye at a point 1 block above the target's feet. Its length,
            // however, is distanceTo between the two positions, so it ends near that point rather
            // than exactly on it.
            AbilityFx.beam(level, player.getEyePosition(),
                    e.position().add(0, 1, 0).subtract(player.getEyePosition()).normalize(),
                    player.distanceTo(e), CFParticles.EMBER.get());
            AbilityFx.hurt(level, player, e, 330f);
        }
        AbilityFx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 1.6f);
    }

    // =========================================================== LIGHT SUMMON
    public static final List<Ability> LIGHT_SUMMON = List.of(
            new Ability("ls_host", "Radiant Host", 140, 0xFFFFE9A0, AscendantAbilities::radiantHost),
            new Ability("ls_bless", "Benediction", 260, 0xFFFFF0C0, AscendantAbilities::benediction),
            new Ability("ls_burst", "Chorus of Dawn", 180, 0xFFFFF6D0, AscendantAbilities::chorusOfDawn));

    /**
     * The summon arguments are interpreted by SummonHelper; this handler only adds a ring of
     * radius 3 after the call.
     */
    private static void radiantHost(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 6, 34, 90.0, 150.0, "Radiant");
        AbilityFx.ring(level, player.position(), 3.0, CFParticles.SLASH_LIGHT.get(), 24);
    }

    /**
     * Uses the same player selection as Gilded Ward with a 20-block limit (400 squared). It grants
     * regeneration III and strength II for 13 seconds.
     */
    private static void benediction(ServerLevel level, ServerPlayer player) {
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (p.distanceToSqr(player) > 20 * 20) continue;
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 260, 2, false, true, true));
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 260, 1, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 5.0, ParticleTypes.HEART, 22);
        AbilityFx.sound(level, player.position(), SoundEvents.BEACON_POWER_SELECT, 1.2f, 1.5f);
    }

    /**
     * Damages every target within 16 blocks and marks it with glowing (amplifier 0, 10 seconds).
     * The flash ring uses the same radius of 16, so it outlines the area hit.
     */
    private static void chorusOfDawn(ServerLevel level, ServerPlayer player) {
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 16.0)) {
            AbilityFx.hurt(level, player, e, 420f);
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 16.0, ParticleTypes.FLASH, 44);
        AbilityFx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, 1.3f, 1.4f);
    }

    // ============================================================ LIGHT MAGE
    public static final List<Ability> LIGHT_MAGE = List.of(
            new Ability("lg_pulse", "Pulsing Nova", 90, 0xFFFFE9A0, AscendantAbilities::pulsingNova),
            new Ability("lg_pillar", "Sunspire", 200, 0xFFFFF0C0, AscendantAbilities::sunspire),
            new Ability("lg_ward", "Refraction", 280, 0xFFFFF6D0, AscendantAbilities::refraction));

    /**
     * Delegates entirely to PulseNova.spawn, which interprets the numeric arguments.
     */
    private static void pulsingNova(ServerLevel level, ServerPlayer player) {
        PulseNova.spawn(level, player, 5, 14, 6.5, 260f, CFParticles.SLASH_LIGHT.get());
    }

    /**
     * Uses the same flattened-look placement as Sunward Arc but 8 blocks out, with a damage sphere
     * of radius 5.5 centred on that spot.
     */
    private static void sunspire(ServerLevel level, ServerPlayer player) {
        Vec3 spot = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(8));
        AbilityFx.pillar(level, spot, 16.0, CFParticles.SLASH_LIGHT.get());
        for (LivingEntity e : AbilityFx.targets(level, spot, 5.5)) AbilityFx.hurt(level, player, e, 560f);
        AbilityFx.sound(level, spot, SoundEvents.BEACON_ACTIVATE, 1.3f, 1.3f);
    }

    /**
     * Affects the caster only, granting resistance IV and speed III for 12 seconds; no other
     * entity is touched.
     */
    private static void refraction(ServerLevel level, ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 240, 3, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 240, 2, false, true, true));
        AbilityFx.ring(level, player.position(), 3.0, ParticleTypes.FLASH, 20);
        AbilityFx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.1f, 1.8f);
    }

    // ============================================================= DARK MELEE
    public static final List<Ability> DARK_MELEE = List.of(
            new Ability("dm_rend", "Rend", 45, 0xFF8060B0, AscendantAbilities::rend),
            new Ability("dm_leech", "Sap", 200, 0xFF9070C0, AscendantAbilities::sap),
            new Ability("dm_quake", "Fault", 170, 0xFF7050A0, AscendantAbilities::fault));

    /**
     * Mirrors Sunward Arc with radius 6.5 and 320 damage, then applies wither III for 6 seconds to
     * each target.
     */
    private static void rend(ServerLevel level, ServerPlayer player) {
        Vec3 c = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(3));
        AbilityFx.ring(level, c, 6.5, CFParticles.VOIDMOTE.get(), 28);
        for (LivingEntity e : AbilityFx.targets(level, c, 6.5)) {
            AbilityFx.hurt(level, player, e, 320f);
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, 2, false, true, true));
        }
        AbilityFx.sound(level, c, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.6f);
    }

    /**
     * Drains each target within 14 blocks and heals the caster by 12 per target, capped at 60.
     */
    private static void sap(ServerLevel level, ServerPlayer player) {
        float healed = 0f;
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 14.0)) {
            AbilityFx.hurt(level, player, e, 280f);
            // Adds one heal share per target returned, whatever damage hurt actually dealt.
            healed += 12f;
            // Draws the beam from 1 block above the target back toward the caster.
            AbilityFx.beam(level, e.position().add(0, 1, 0),
                    player.position().add(0, 1, 0).subtract(e.position()).normalize(),
                    player.distanceTo(e), CFParticles.VOIDMOTE.get());
        }
        // For example, 3 targets give 36, while 7 targets give 84, which is capped to 60. With no
        // targets, heal(0) is called.
        player.heal(Math.min(healed, 60f));
        AbilityFx.sound(level, player.position(), SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.2f, 1.2f);
    }

    /**
     * Lays a line of pillars forward along the flattened look direction, damaging around each
     * pillar.
     */
    private static void fault(ServerLevel level, ServerPlayer player) {
        Vec3 dir = player.getLookAngle().multiply(1, 0, 1).normalize();
        // d runs 2, 3.2, 4.4 and so on up to about 23.6, giving about 19 points. The radius-3
        // spheres are only 1.2 apart and overlap heavily, so an entity near the line can be
        // returned at several consecutive points.
        for (double d = 2; d < 24; d += 1.2) {
            Vec3 p = player.position().add(dir.scale(d));
            AbilityFx.pillar(level, p, 4.0, CFParticles.VOIDMOTE.get());
            for (LivingEntity e : AbilityFx.targets(level, p, 3.0)) AbilityFx.hurt(level, player, e, 240f);
        }
        AbilityFx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, 1.2f, 0.9f);
    }

    // ========================================================== DARK RANGED
    public static final List<Ability> DARK_RANGED = List.of(
            new Ability("dr2_barrage", "Sustained Barrage", 200, 0xFF8060B0, AscendantAbilities::barrage),
            new Ability("dr2_home", "Gloomseeker", 80, 0xFF9070C0, AscendantAbilities::gloomseeker),
            new Ability("dr2_mark", "Blight Mark", 220, 0xFF7050A0, AscendantAbilities::blightMark));

    private static void barrage(ServerLevel level, ServerPlayer player) {
        // Delegates to PulseNova.spawnDirectional, which interprets the arguments.
        PulseNova.spawnDirectional(level, player, 8, 10, 26, 150f, CFParticles.VOIDMOTE.get());
    }

    /**
     * Follows the same pattern as Seeking Light with an 18-block range and 300 damage.
     */
    private static void gloomseeker(ServerLevel level, ServerPlayer player) {
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 18.0)) {
            AbilityFx.beam(level, player.getEyePosition(),
                    e.position().add(0, 1, 0).subtract(player.getEyePosition()).normalize(),
                    player.distanceTo(e), CFParticles.VOIDMOTE.get());
            AbilityFx.hurt(level, player, e, 300f);
        }
        AbilityFx.sound(level, player.position(), SoundEvents.ARROW_SHOOT, 1.2f, 0.7f);
    }

    /**
     * Deals no direct damage. Each target within 24 blocks gets wither IV and weakness IV for 15
     * seconds, plus a short pillar marking it.
     */
    private static void blightMark(ServerLevel level, ServerPlayer player) {
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 24.0)) {
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 300, 3, false, true, true));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 3, false, true, true));
            AbilityFx.pillar(level, e.position(), 2.5, CFParticles.VOIDMOTE.get());
        }
        AbilityFx.sound(level, player.position(), SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.3f, 0.8f);
    }

    // =========================================================== DARK SUMMON
    public static final List<Ability> DARK_SUMMON = List.of(
            new Ability("ds_host", "Gloom Host", 140, 0xFF8060B0, AscendantAbilities::gloomHost),
            new Ability("ds_feast", "Feast", 240, 0xFF9070C0, AscendantAbilities::feast),
            new Ability("ds_wail", "Wail", 190, 0xFF7050A0, AscendantAbilities::wail));

    /**
     * Works like Radiant Host, passing different numbers to SummonHelper and drawing a void ring.
     */
    private static void gloomHost(ServerLevel level, ServerPlayer player) {
        SummonHelper.summon(level, player, 6, 34, 100.0, 140.0, "Gloom");
        AbilityFx.ring(level, player.position(), 3.0, CFParticles.VOIDMOTE.get(), 24);
    }

    /**
     * The caster receives the heal of 40 and strength III for 11 seconds even when no target is in
     * range.
     */
    private static void feast(ServerLevel level, ServerPlayer player) {
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 18.0)) {
            AbilityFx.hurt(level, player, e, 340f);
        }
        player.heal(40f);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 220, 2, false, true, true));
        AbilityFx.ring(level, player.position(), 18.0, CFParticles.VOIDMOTE.get(), 46);
        AbilityFx.sound(level, player.position(), SoundEvents.WARDEN_HEARTBEAT, 1.4f, 0.8f);
    }

    /**
     * Each target within 20 blocks takes 380 damage and slowness IV for 10 seconds. The ring
     * radius matches the search radius.
     */
    private static void wail(ServerLevel level, ServerPlayer player) {
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 20.0)) {
            AbilityFx.hurt(level, player, e, 380f);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 3, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 20.0, CFParticles.SHOCK.get(), 40);
        AbilityFx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, 1.5f, 0.7f);
    }

    // ============================================================== DARK MAGE
    public static final List<Ability> DARK_MAGE = List.of(
            new Ability("dg2_plasma", "Homing Plasma", 70, 0xFF8060B0, AscendantAbilities::homingPlasma),
            new Ability("dg2_nova", "Void Pulse", 110, 0xFF9070C0, AscendantAbilities::voidPulse),
            new Ability("dg2_drain", "Entropy", 260, 0xFF7050A0, AscendantAbilities::entropy));

    /**
     * Fires at most five shots, taking targets in the order AbilityFx.targets returns them.
     */
    private static void homingPlasma(ServerLevel level, ServerPlayer player) {
        List<LivingEntity> nearby = AbilityFx.targets(level, player.position(), 22.0);
        int fired = 0;
        for (LivingEntity e : nearby) {
            // Because of the post-increment, the check sees 0 to 4 for the first five entries and
            // 5 for the sixth, which breaks the loop.
            if (fired++ >= 5) break;
            AbilityFx.beam(level, player.getEyePosition(),
                    e.position().add(0, 1, 0).subtract(player.getEyePosition()).normalize(),
                    player.distanceTo(e), CFParticles.VOIDMOTE.get());
            AbilityFx.hurt(level, player, e, 400f);
            AbilityFx.ring(level, e.position(), 2.0, CFParticles.VOIDMOTE.get(), 14);
        }
        AbilityFx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, 1.2f, 0.8f);
    }

    /**
     * Makes the same PulseNova call as Pulsing Nova, with void particles and slightly different
     * numbers.
     */
    private static void voidPulse(ServerLevel level, ServerPlayer player) {
        PulseNova.spawn(level, player, 5, 14, 7.0, 240f, CFParticles.VOIDMOTE.get());
    }

    /**
     * Hits everything within 22 blocks for 300 damage plus wither V and slowness V for 13 seconds,
     * then draws a 60-particle ring of the same radius.
     */
    private static void entropy(ServerLevel level, ServerPlayer player) {
        for (LivingEntity e : AbilityFx.targets(level, player.position(), 22.0)) {
            AbilityFx.hurt(level, player, e, 300f);
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 260, 4, false, true, true));
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 260, 4, false, true, true));
        }
        AbilityFx.ring(level, player.position(), 22.0, CFParticles.VOIDMOTE.get(), 60);
        AbilityFx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, 1.4f, 0.6f);
    }
}
