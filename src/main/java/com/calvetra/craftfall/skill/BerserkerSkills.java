/*
 * Defines the six Berserker skills and the helpers they share, and registers them all through
 * registerAll. Each cast scales the caster's listed weapon damage by KIT through base, gathers
 * nearby living entities from AbilityFx, damages and knocks them back, then emits particles and
 * sounds. Slash keeps a per-player combo in COMBO, and BloodStance keeps a per-player end tick in
 * UNTIL. Slash always advances its combo before it asks BloodStance.active, and while the stance
 * lasts it hands the whole cast to stanceSlash. Delayed effects go to SkillScheduler as callbacks
 * that take the player and level as arguments, so they read position and aim when they fire rather
 * than at cast time.
 */
package com.calvetra.craftfall.skill;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Berserker's six skills, built from the shared {@link AbilityFx} toolkit. */
public final class BerserkerSkills {

    /**
     * Multiplier on every skill's damage; a listed damage of 5 gives a base of 11 before each
     * skill's own factor.
     */
    private static final float KIT = 2.2f;

    private static float base(ServerPlayer p) {
        // Called again at each hit, including inside scheduled callbacks, so a later hit uses
        // whatever item is in the main hand at that moment.
        float listed = StatSystem.listedDamage(p, p.getMainHandItem());
        // Floors listed damage at 1 before scaling, so an empty hand or a zero-damage item still
        // gives 2.2.
        return Math.max(1f, listed) * KIT;
    }

    public static void registerAll() {
        Skill.register(new Slash());
        Skill.register(new Rend());
        Skill.register(new Sunder());
        Skill.register(new Fissure());
        Skill.register(new Whirlwind());
        Skill.register(new BloodStance());
    }

    // ---- shared helpers -------------------------------------------------------

    /** Entities within a radius of a point ahead of the caster. */
    private static List<LivingEntity> forwardTargets(ServerPlayer p, ServerLevel level,
                                                     double ahead, double radius) {
        // Only the horizontal part of the look vector is kept, so the target point sits ahead on
        // the ground plane whatever the pitch.
        Vec3 look = p.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves a near-zero horizontal vector; falling back to +Z
        // avoids normalising it.
        if (flat.lengthSqr() < 1.0E-4) flat = new Vec3(0, 0, 1);
        // Raised one block so the search sphere is centred near body height rather than at the
        // feet.
        Vec3 at = p.position().add(flat.normalize().scale(ahead)).add(0, 1.0, 0);
        return AbilityFx.targets(level, at, radius);
    }

    private static boolean inCone(ServerPlayer p, LivingEntity target, double degrees) {
        Vec3 look = p.getLookAngle().normalize();
        Vec3 to = target.position().subtract(p.position()).normalize();
        // The two vectors are normalised in 3D, but only x and z enter the dot product, so pitch
        // or a height difference lowers the dot and narrows the effective cone.
        double dot = look.x * to.x + look.z * to.z;
        // Compares against the cosine of half the angle: 120 degrees gives cos 60 = 0.5, 40 gives
        // about 0.94, 30 about 0.97.
        return dot >= Math.cos(Math.toRadians(degrees * 0.5));
    }

    private static void hurt(ServerPlayer p, LivingEntity target, float amount) {
        // Damage is attributed to the caster as a player attack.
        target.hurt(p.serverLevel().damageSources().playerAttack(p), amount);
    }

    /** Knock a target away from the caster. */
    private static void toss(ServerPlayer p, LivingEntity target, double away, double up) {
        Vec3 dir = target.position().subtract(p.position());
        // A target standing on the caster has no usable direction, so the caster's look direction
        // is used instead.
        if (dir.lengthSqr() < 1.0E-4) dir = p.getLookAngle();
        dir = new Vec3(dir.x, 0, dir.z).normalize();
        // Both strengths are scaled by 0.1, so toss(p, t, 6.0, 3.0) adds 0.6 horizontal and 0.3
        // vertical velocity.
        target.push(dir.x * away * 0.1, up * 0.1, dir.z * away * 0.1);
        // Flags the entity so the server sends its changed velocity to clients.
        target.hurtMarked = true;
    }

    /** Lunge the caster forward. */
    private static void lunge(ServerPlayer p, double power, double up) {
        Vec3 look = p.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        if (flat.lengthSqr() < 1.0E-4) flat = new Vec3(0, 0, 1);
        // Unlike toss, power is not scaled by 0.1, so lunge(p, 2.0, ...) adds 2.0 horizontal
        // velocity.
        flat = flat.normalize().scale(power);
        p.push(flat.x, up, flat.z);
        // A player's movement is client-side, so without this flag the push would not reach them.
        p.hurtMarked = true;
    }

    private static void ring(ServerLevel level, Vec3 centre, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Evenly spaced angles: 30 points puts one every 12 degrees; each particle is lifted
            // 0.2 above the centre.
            double a = Math.PI * 2 * i / points;
            AbilityFx.emit(level, ParticleTypes.FLAME,
                    centre.x + Math.cos(a) * radius, centre.y + 0.2, centre.z + Math.sin(a) * radius,
                    1, 0, 0, 0, 0);
        }
    }

    private static void impactAt(ServerPlayer p, ServerLevel level, Vec3 at) {
        AbilityFx.emitFor(p, level, CFParticles.IMPACT.get(), at.x, at.y, at.z, 1, 0.1, 0.1, 0.1, 0);
    }

    private static void sound(ServerPlayer p, ServerLevel level, SoundEvent s, float vol, float pitch) {
        level.playSound(null, p.getX(), p.getY(), p.getZ(), s, SoundSource.PLAYERS, vol, pitch);
    }

    private static void sound(ServerPlayer p, ServerLevel level, Holder<SoundEvent> s, float vol, float pitch) {
        // Lets Holder-wrapped sound constants be passed straight to the SoundEvent overload.
        sound(p, level, s.value(), vol, pitch);
    }

    // ---- Slash: three-hit combo -----------------------------------------------

    public static class Slash implements Skill {
        /**
         * Per-player state, keyed by UUID: index 0 is the next combo phase and index 1 the game
         * tick of the last cast.
         */
        private static final Map<UUID, int[]> COMBO = new HashMap<>(); // {phase, lastTick}

        @Override public String id() { return "berserker_slash"; }
        @Override public String displayName() { return "Slash"; }
        @Override public int cooldownTicks() { return 8; }
        @Override public ChatFormatting colour() { return ChatFormatting.RED; }
        @Override public String description() { return "A three-hit combo. The third swing lands hardest."; }

        @Override public Pathway pathway() { return Pathway.BERSERKER; }

        @Override
        public void cast(ServerPlayer p, ServerLevel level) {
            int[] state = COMBO.computeIfAbsent(p.getUUID(), k -> new int[]{0, 0});
            long now = level.getGameTime();
            // A fresh entry has lastTick 0, so on any world past tick 30 the first cast also
            // starts at phase 0.
            if (now - state[1] > 30) state[0] = 0; // combo resets after a pause
            int step = state[0];
            // Game time is narrowed to int for storage; the gap check above subtracts it from the
            // long current time.
            state[1] = (int) now;
            // Phase wraps after the third swing: casts within 30 ticks of each other run steps 0,
            // 1, 2, then 0 again.
            state[0] = (step + 1) % 3;

            // While Blood Stance is up, every Slash becomes a stance sweep.
            if (BloodStance.active(p, level)) { BloodStance.stanceSlash(p, level); return; }

            // Reach grows 1.5, 1.9, 2.3 over the three steps, and only step 2 gets the 1.6 damage
            // factor.
            double reach = 1.5 + step * 0.4;
            float mult = step == 2 ? 1.6f : 1.0f;
            for (LivingEntity t : forwardTargets(p, level, reach, 3.0)) {
                hurt(p, t, base(p) * mult);
                // Steps 0 and 1 push 0.2 out and 0.05 up; step 2 pushes 0.6 out and 0.3 up.
                toss(p, t, step == 2 ? 6.0 : 2.0, step == 2 ? 3.0 : 0.5); // every blow knocks back
                impactAt(p, level, t.position().add(0, t.getBbHeight() * 0.5, 0));
            }
            // Pitch rises 0.5, 0.75, 1.0 with the step, so the three swings sound distinct.
            sound(p, level, SoundEvents.PLAYER_ATTACK_SWEEP, 1.5f, 0.5f + step * 0.25f);
        }
    }

    // ---- Rend: charge + arc + a blade thrown twice -----------------------------

    public static class Rend implements Skill {
        @Override public String id() { return "berserker_rend"; }
        @Override public String displayName() { return "Rend"; }
        @Override public int cooldownTicks() { return 160; }
        @Override public ChatFormatting colour() { return ChatFormatting.DARK_RED; }
        @Override public String description() { return "Charge forward, sweep a wide arc, then throw two blades."; }

        @Override public Pathway pathway() { return Pathway.BERSERKER; }

        @Override
        public void cast(ServerPlayer p, ServerLevel level) {
            // The push only changes velocity, so the arc below still hits around where the caster
            // stood when casting.
            lunge(p, 1.3, 0.1);
            sound(p, level, SoundEvents.TRIDENT_RIPTIDE_3, 1.0f, 1.8f);
            // wide arc at point blank
            for (LivingEntity t : AbilityFx.targets(level, p.position(), 6.0)) {
                // Only entities within 60 degrees either side of the look direction are hit.
                if (!inCone(p, t, 120)) continue;
                hurt(p, t, base(p) * 0.4f);
                // A strength of 15 gives 1.5 horizontal velocity, the widest throw among the basic
                // hits.
                toss(p, t, 15.0, 0.5);
            }
            ring(level, p.position(), 1.0, 30);
            SkillVfx.play(p, level, "ld_sk_ec_berserker_skill_1_1", 0, 1.0f, 20);
            // two blades, staggered
            SkillScheduler.after(p, 10, (pl, lv) -> blade(pl, lv, 1));
            SkillScheduler.after(p, 20, (pl, lv) -> blade(pl, lv, 2));
        }

        private static void blade(ServerPlayer p, ServerLevel level, int which) {
            Vec3 look = p.getLookAngle();
            Vec3 start = p.getEyePosition().add(look.scale(1.5));
            // The streak covers i from 0 to 23, so the last particle sits at 11.5 blocks, just
            // short of range.
            double range = 12.0;
            // visual streak
            for (int i = 0; i < 24; i++) {
                Vec3 at = start.add(look.scale(range * i / 24.0));
                AbilityFx.emitFor(p, level, ParticleTypes.FLAME, at.x, at.y, at.z, 1, 0.05, 0.05, 0.05, 0);
            }
            Vec3 mid = start.add(look.scale(range * 0.5));
            // Searches a sphere of radius 6 around the streak's midpoint, then the 40-degree cone
            // trims it to a narrow line measured from the caster's feet.
            for (LivingEntity t : AbilityFx.targets(level, mid, range * 0.5)) {
                if (!inCone(p, t, 40)) continue;
                hurt(p, t, base(p));
                toss(p, t, 10.0, 2.0);
                impactAt(p, level, t.position().add(0, t.getBbHeight() * 0.5, 0));
            }
            sound(p, level, SoundEvents.GHAST_SHOOT, 1.0f, 2.0f);
            // The first blade ends here, so only the second plays the slash effect.
            if (which == 1) return;
            // the second blade carries the slash effect
            SkillVfx.play(p, level, "ld_sk_ec_berserker_skill_1_slash", 2.0, 1.0f, 12);
        }
    }

    // ---- Sunder: burst launches everything nearby ------------------------------

    public static class Sunder implements Skill {
        @Override public String id() { return "berserker_sunder"; }
        @Override public String displayName() { return "Sunder"; }
        @Override public int cooldownTicks() { return 120; }
        @Override public ChatFormatting colour() { return ChatFormatting.RED; }
        @Override public String description() { return "Everything around you is thrown into the air."; }

        @Override public Pathway pathway() { return Pathway.BERSERKER; }

        @Override
        public void cast(ServerPlayer p, ServerLevel level) {
            for (LivingEntity t : AbilityFx.targets(level, p.position(), 5.5)) {
                hurt(p, t, base(p));
                // A strength of 20 and 5 gives 2.0 horizontal and 0.5 vertical velocity, the
                // strongest toss in the kit.
                toss(p, t, 20.0, 5.0);                       // strong knockback
                impactAt(p, level, t.position().add(0, t.getBbHeight() * 0.5, 0));
            }
            ring(level, p.position(), 5.5, 80);
            // Ten lava particles spread 2.5 across and 1.5 high around the caster's feet.
            AbilityFx.emitFor(p, level, ParticleTypes.LAVA, p.getX(), p.getY(), p.getZ(), 10, 2.5, 1.5, 2.5, 0);
            sound(p, level, SoundEvents.GHAST_SHOOT, 2.0f, 1.5f);
            sound(p, level, SoundEvents.TRIDENT_RIPTIDE_2, 0.8f, 1.0f);
        }
    }

    // ---- Fissure: travelling eruptions -----------------------------------------

    public static class Fissure implements Skill {
        @Override public String id() { return "berserker_fissure"; }
        @Override public String displayName() { return "Fissure"; }
        @Override public int cooldownTicks() { return 180; }
        @Override public ChatFormatting colour() { return ChatFormatting.GOLD; }
        @Override public String description() { return "Four eruptions tear away from you in a line."; }

        @Override public Pathway pathway() { return Pathway.BERSERKER; }

        @Override
        public void cast(ServerPlayer p, ServerLevel level) {
            for (int i = 0; i < 4; i++) {
                // Eruptions land at 3, 6.5, 10 and 13.5 blocks; the distance is copied into a
                // final local so each lambda keeps its own value.
                final double distance = 3.0 + i * 3.5;
                // Delays of 0, 3, 6 and 9; each eruption reads position and facing when it fires,
                // so turning or moving bends the line.
                SkillScheduler.after(p, i * 3, (pl, lv) -> erupt(pl, lv, distance));
            }
        }

        private static void erupt(ServerPlayer p, ServerLevel level, double distance) {
            Vec3 look = p.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z);
            if (flat.lengthSqr() < 1.0E-4) flat = new Vec3(0, 0, 1);
            Vec3 at = p.position().add(flat.normalize().scale(distance));
            for (LivingEntity t : AbilityFx.targets(level, at, 2.5)) {
                hurt(p, t, base(p));
                // Straight-up launch with no horizontal part, unlike toss.
                t.push(0, 0.8, 0);
                t.hurtMarked = true;
                impactAt(p, level, t.position().add(0, t.getBbHeight() * 0.5, 0));
            }
            ring(level, at, 2.5, 50);
            AbilityFx.emitFor(p, level, ParticleTypes.LAVA, at.x, at.y, at.z, 5, 0.4, 1.0, 0.4, 0);
            // Played at the eruption point rather than at the caster, so the sound travels along
            // the line.
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.6f, 1.5f);
            SkillVfx.playAt(p, level, "ld_sk_ec_berserker_skill_3", at, 1.0f, 16);
        }
    }

    // ---- Whirlwind: spin, then a blade in a line -------------------------------

    public static class Whirlwind implements Skill {
        @Override public String id() { return "berserker_whirlwind"; }
        @Override public String displayName() { return "Whirlwind"; }
        @Override public int cooldownTicks() { return 240; }
        @Override public ChatFormatting colour() { return ChatFormatting.DARK_RED; }
        @Override public String description() { return "Leap and spin, then release the blade in a line."; }

        @Override public Pathway pathway() { return Pathway.BERSERKER; }

        @Override
        public void cast(ServerPlayer p, ServerLevel level) {
            // Leap with 2.5 horizontal and 0.3 vertical velocity before the spin starts.
            lunge(p, 2.5, 0.3); // leap forward
            for (int i = 0; i < 5; i++) {
                // Five pulses with delays 0, 2, 4, 6 and 8, each centred on the caster's current
                // position so the spin follows the leap; together they deal half the base.
                SkillScheduler.after(p, i * 2, (pl, lv) -> {
                    for (LivingEntity t : AbilityFx.targets(lv, pl.position(), 3.0)) {
                        t.invulnerableTime = 0; // let each pulse land despite the last one
                        hurt(pl, t, base(pl) * 0.1f);
                        toss(pl, t, 2.0, 0.2);
                    }
                    ring(lv, pl.position(), 3.0, 24);
                    sound(pl, lv, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.4f);
                });
            }
            // The blade fires at delay 10, after the last pulse, over 18 blocks with a 30-degree
            // cone.
            SkillScheduler.after(p, 10, (pl, lv) -> {
                Vec3 look = pl.getLookAngle();
                Vec3 start = pl.getEyePosition().add(look.scale(1.5));
                double range = 18.0;
                for (int i = 0; i < 36; i++) {
                    Vec3 at = start.add(look.scale(range * i / 36.0));
                    AbilityFx.emitFor(pl, lv, ParticleTypes.FLAME, at.x, at.y, at.z, 1, 0.05, 0.05, 0.05, 0);
                }
                Vec3 mid = start.add(look.scale(range * 0.5));
                // The search sphere has radius 9 around the midpoint, large enough to cover the
                // whole line before the cone filter.
                for (LivingEntity t : AbilityFx.targets(lv, mid, range * 0.5)) {
                    if (!inCone(pl, t, 30)) continue;
                    t.invulnerableTime = 0; // let the blade land right after the last spin pulse
                    hurt(pl, t, base(pl));
                    toss(pl, t, 8.0, 2.0);
                    impactAt(pl, lv, t.position().add(0, t.getBbHeight() * 0.5, 0));
                }
                sound(pl, lv, SoundEvents.GHAST_SHOOT, 1.0f, 2.0f);
            });
        }
    }

    // ---- Blood Stance: a 6s form that upgrades Slash ----------------------------

    public static class BloodStance implements Skill {
        /**
         * Per-player game tick at which the stance ends.
         */
        private static final Map<UUID, Long> UNTIL = new HashMap<>();
        private static final Map<UUID, Integer> ALT = new HashMap<>(); // sweep alternator
        private static final int DURATION = 120; // 6s

        static boolean active(ServerPlayer p, ServerLevel level) {
            Long until = UNTIL.get(p.getUUID());
            // Strictly greater, so a stance cast at tick T covers ticks T to T+119 and is off at
            // T+120.
            return until != null && until > level.getGameTime();
        }

        /** Consumed by Slash while the stance is active: lunging sweep, double damage. */
        static void stanceSlash(ServerPlayer p, ServerLevel level) {
            // Lunges first, but the push only changes velocity, so the sweep point is still
            // measured from the position before the lunge.
            lunge(p, 2.0, 0.05); // lunge on every stance sweep
            int alt = ALT.merge(p.getUUID(), 1, Integer::sum) % 2;
            Vec3 look = p.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z);
            if (flat.lengthSqr() < 1.0E-4) flat = new Vec3(0, 0, 1);
            // The sweep centre is 6 blocks ahead and one block up, and the radius 5 reaches back
            // to about a block in front of the caster.
            Vec3 at = p.position().add(flat.normalize().scale(6.0)).add(0, 1.0, 0);
            for (LivingEntity t : AbilityFx.targets(level, at, 5.0)) {
                // Twice the base on every sweep; Slash's step factor and reach do not apply here.
                hurt(p, t, base(p) * 2.0f);
                toss(p, t, 8.0, 1.0);
                impactAt(p, level, t.position().add(0, t.getBbHeight() * 0.5, 0));
            }
            ring(level, at, 5.0, 50);
            sound(p, level, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0f, 1.0f);
            sound(p, level, SoundEvents.TRIDENT_RETURN, 3.0f, 4.0f); // loud
            SkillVfx.playAt(p, level, "ld_sk_ec_berserker_skill_5_2", at, 1.0f, 14);
        }

        @Override public String id() { return "berserker_blood_stance"; }
        @Override public String displayName() { return "Blood Stance"; }
        @Override public int cooldownTicks() { return 400; }
        @Override public ChatFormatting colour() { return ChatFormatting.DARK_PURPLE; }
        @Override public String description() { return "For 6s your Slash becomes a lunging sweep at double damage."; }

        @Override public Pathway pathway() { return Pathway.BERSERKER; }

        @Override
        public void cast(ServerPlayer p, ServerLevel level) {
            // Recasting overwrites the end tick, so the stance is refreshed to a full 120 ticks
            // rather than stacked.
            UNTIL.put(p.getUUID(), level.getGameTime() + DURATION);
            // The sweep counter restarts at zero on each cast.
            ALT.put(p.getUUID(), 0);
            for (int i = 0; i < 5; i++) {
                // Rings shrink through radii 3, 2.5, 2, 1.5 and 1 at delays 0 to 8, drawing inward
                // on the caster.
                final double r = 3.0 - i * 0.5;
                SkillScheduler.after(p, i * 2, (pl, lv) -> ring(lv, pl.position(), r, 40));
            }
            AbilityFx.emitFor(p, level, ParticleTypes.FLAME, p.getX(), p.getY() + 0.4, p.getZ(),
                    30, 0.3, 0.2, 0.3, 0.2);
            sound(p, level, SoundEvents.BLAZE_SHOOT, 1.0f, 1.0f);
            // The true flag shows the text above the hotbar instead of in chat.
            p.displayClientMessage(Component.literal("Blood Stance").withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * Only static members, so the class is never instantiated.
     */
    private BerserkerSkills() {}
}
