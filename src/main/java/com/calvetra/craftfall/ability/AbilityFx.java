/*
 * Scales particle effects by a per-player density factor and deals ability damage that other code
 * can recognise as already scaled. Factors live in a static map keyed by player UUID. Which
 * player's factor applies comes from a thread-local caster set by beginCast/endCast, then a
 * thread-local fallback set by beginPlayerFx/endPlayerFx; with neither, the shape helpers use 1
 * and emit uses the nearest player within 64 blocks. Every shape helper funnels into send, which
 * turns a fractional count into a rounded one or a single particle sent by chance. The damage
 * helpers set two thread-locals around target.hurt and reset them in finally, so code running
 * inside that call can read isPrescaledHit and skillMultiplier.
 */
package com.calvetra.craftfall.ability;

import com.calvetra.craftfall.merchant.MerchantManager;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.skill.SkillScale;
import com.calvetra.craftfall.weapon.StatWeapon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Cast-effect helpers: clamped targeting, scaled shapes, shared FX. */
public class AbilityFx {

    // ---- Particle density per player -----------------------------------

    private static final Map<UUID, Float> DENSITY = new HashMap<>();

    /** 1.0 = full effect, 0.5 = half, 0 = none. */
    public static void setDensity(ServerPlayer player, float factor) {
        // Clamped to the range 0 to 1, so 1.5 is stored as 1 and -0.2 as 0; scaleFor and send rely
        // on that range.
        DENSITY.put(player.getUUID(), Math.max(0f, Math.min(1f, factor)));
    }

    /** Scale a particle count; never below 1 (0 only at factor 0). */
    public static int scaleFor(ServerPlayer source, int count) {
        // With no player the count passes through unscaled.
        if (source == null) return count;
        float f = DENSITY.getOrDefault(source.getUUID(), 1f);
        if (f >= 1f) return count;
        if (f <= 0f) return 0;
        // Example: count 10 at factor 0.25 gives round(2.5) = 3; count 3 at factor 0.1 gives
        // round(0.3) = 0, raised to 1.
        return Math.max(1, Math.round(count * f));
    }

    /**
     * Every player falls back to the default factor 1 afterwards.
     */
    public static void clearDensity() { DENSITY.clear(); }

    /** Cast context for shape FX — set around each ability cast. */
    private static final ThreadLocal<ServerPlayer> CASTER = new ThreadLocal<>();

    /**
     * Stored per thread until endCast removes it; while set, it takes precedence over the fallback
     * player in emit, factor and density.
     */
    public static void beginCast(ServerPlayer player) { CASTER.set(player); }

    public static void endCast() { CASTER.remove(); }

    /** Caster-scaled count, public for inline particle emitters. */
    public static int densityPublic(int count) { return density(count); }

    /** A positional particle scaled to the bracketed player, else the nearest player within 64 blocks. */
    public static void emit(ServerLevel level, ParticleOptions particle,
                            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Lookup order: the bracketed caster, then the fallback player, then the nearest player in
        // the level.
        ServerPlayer caster = CASTER.get();
        if (caster == null) caster = FALLBACK.get();
        float f;
        if (caster != null) f = DENSITY.getOrDefault(caster.getUUID(), 1f);
        else {
            ServerPlayer near = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : List.copyOf(level.players())) {
                double d = p.distanceToSqr(x, y, z);
                if (d < best) { best = d; near = p; }
            }
            // 4096 is 64 squared, since distanceToSqr gives squared distances; no players, or a
            // nearest player farther than 64 blocks, means full density.
            f = (near == null || best > 4096) ? 1f : DENSITY.getOrDefault(near.getUUID(), 1f);
        }
        send(level, f, particle, x, y, z, count, dx, dy, dz, speed);
    }

    private static void send(ServerLevel level, float f, ParticleOptions particle, double x, double y, double z,
                             int count, double dx, double dy, double dz, double speed) {
        if (f <= 0f) return;
        // A factor of 1 sends the count as given.
        if (f < 1f) {
            double wanted = count * f;
            if (wanted < 1.0) {
                // Below one particle: emit a single one with matching probability.
                if (level.random.nextDouble() > wanted) return;
                count = 1;
            } else {
                // Example: count 14 at factor 0.5 sends 7.
                count = (int) Math.round(wanted);
            }
        }
        level.sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * Uses only the given owner's factor and ignores both thread-locals; a null owner gets full
     * density.
     */
    public static void emitFor(ServerPlayer owner, ServerLevel level, ParticleOptions particle, double x, double y,
                               double z, int count, double dx, double dy, double dz, double speed) {
        float f = owner == null ? 1f : DENSITY.getOrDefault(owner.getUUID(), 1f);
        send(level, f, particle, x, y, z, count, dx, dy, dz, speed);
    }

    /** Density scaling without requiring a bracketed caster (FX-only). */
    private static void sendScaled(ServerLevel level, ParticleOptions particle,
                                   double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Unlike emit there is no nearest-player search: with no caster or fallback set the factor
        // is 1.
        send(level, factor(), particle, x, y, z, count, dx, dy, dz, speed);
    }

    private static float factor() {
        ServerPlayer p = CASTER.get();
        if (p == null) p = FALLBACK.get();
        if (p == null) return 1f;
        return DENSITY.getOrDefault(p.getUUID(), 1f);
    }

    /**
     * When neither thread-local is set, scaleFor receives null and returns the count unchanged.
     */
    private static int density(int count) {
        ServerPlayer caster = CASTER.get();
        if (caster != null) return scaleFor(caster, count);
        ServerPlayer fallback = FALLBACK.get();
        return scaleFor(fallback, count);
    }

    /** Particle source when no cast is bracketed (proc FX on hit). */
    private static final ThreadLocal<ServerPlayer> FALLBACK = new ThreadLocal<>();

    /**
     * Used when no cast is bracketed; a caster set by beginCast on the same thread still wins over
     * this player.
     */
    public static void beginPlayerFx(ServerPlayer p) { FALLBACK.set(p); }

    public static void endPlayerFx() { FALLBACK.remove(); }

    /**
     * How far the entity can move along dir, in 0.25 steps up to max, before its box would hit a
     * block: a dash stops short of a wall rather than passing into it.
     */
    public static double clearAhead(ServerLevel level, Entity who, Vec3 dir, double max) {
        // Tests offsets in 0.25 steps; with max 1 it tries 0.25, 0.5, 0.75, and if the box first
        // collides at 0.75 it returns 0.5.
        double dist = 0;
        while (dist < max && level.noCollision(who, who.getBoundingBox().move(dir.scale(dist + 0.25)))) {
            dist += 0.25;
        }
        return dist;
    }

    /** Living entities within a sphere, excluding players, minions and protected entities. */
    public static List<LivingEntity> targets(ServerLevel level, Vec3 centre, double radius) {
        // The query covers the cube around the sphere; the exact sphere test happens per entity
        // below.
        AABB box = new AABB(centre.subtract(radius, radius, radius), centre.add(radius, radius, radius));
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : level.getEntities((Entity) null, box, x -> true)) {
            if (e instanceof Player) continue;
            if (MinionSystem.isMinion(e)) continue;
            if (MerchantManager.isProtected(e)) continue;
            if (!(e instanceof LivingEntity le) || !le.isAlive()) continue;
            // Measured to the nearest point of the entity's box rather than its centre, so a large
            // mob whose body reaches into the sphere counts even when its centre lies outside.
            if (distanceToBox(le.getBoundingBox(), centre) > radius) continue;
            out.add(le);
        }
        return out;
    }

    public static double distanceToBox(AABB box, Vec3 p) {
        // Per axis this is how far p lies outside the box's span, 0 when inside; with minX 0 and
        // maxX 2, p.x 3 gives 1 and p.x 1 gives 0. A point inside the box yields 0.
        double dx = Math.max(Math.max(box.minX - p.x, 0), p.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - p.y, 0), p.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - p.z, 0), p.z - box.maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Magic-attributed damage at the bare multiplier. */
    public static void hurtWithMultiplier(ServerLevel level, ServerPlayer source, LivingEntity target, double mult) {
        // The hurt amount is 1, so the real size of the hit rests on the multiplier published here
        // for the length of the call.
        PRESCALED.set(Boolean.TRUE);
        SKILL_MULT.set(mult);
        try {
            target.hurt(level.damageSources().indirectMagic(source, source), 1f);
        } finally {
            // Reset in finally so a throwing hurt call cannot leave later hits on this thread
            // marked prescaled or carrying this multiplier.
            PRESCALED.set(Boolean.FALSE);
            SKILL_MULT.set(0.0);
        }
    }

    /** Weapon-driven hits: scaled to the item's own built-in damage. */
    public static void weaponHit(ServerLevel level, ServerPlayer source, LivingEntity target, float damage) {
        net.minecraft.world.item.ItemStack held = source.getMainHandItem();
        // Example: 12 damage with a weapon whose base damage is 8 becomes multiplier 1.5; a
        // non-StatWeapon or a base of 0 or less goes through hurt instead, which also avoids
        // dividing by zero.
        if (held.getItem() instanceof StatWeapon sw
                && sw.getBaseDamage() > 0) {
            hurtWithMultiplier(level, source, target, damage / sw.getBaseDamage());
        } else {
            hurt(level, source, target, damage);
        }
    }

    /** Engine-driven hits: magic-attributed and level-scaled. */
    public static void hurt(ServerLevel level, ServerPlayer source, LivingEntity target, float damage) {
        // A positive active skill scale takes over the number: the hit is dealt at amount 1 with
        // that multiplier, the same shape as hurtWithMultiplier.
        double mult = SkillScale.active();
        float scaled;
        if (mult > 0.0) {
            // Skill scaling owns the number; no level scaling on top.
            scaled = 1f;
        } else {
            // Adds 0.4% of the damage per player level: 10 damage at level 50 becomes 10 + 50 *
            // 0.04 = 12.
            scaled = damage + source.getData(CFAttachments.PLAYER_DATA).getLevel() * (damage * 0.004f);
        }
        PRESCALED.set(Boolean.TRUE);
        // In the level-scaled branch the multiplier is 0 or less and is published as it is, so a
        // reader sees no positive skill multiplier for that hit.
        SKILL_MULT.set(mult);
        try {
            target.hurt(level.damageSources().indirectMagic(source, source), scaled);
        } finally {
            PRESCALED.set(Boolean.FALSE);
            SKILL_MULT.set(0.0);
        }
    }

    /** Multiplier of the hit in progress; 0 outside one. */
    public static float skillMultiplier() {
        // An unset slot reads as 0.
        Double d = SKILL_MULT.get();
        return d == null ? 0f : d.floatValue();
    }

    private static final ThreadLocal<Double> SKILL_MULT = ThreadLocal.withInitial(() -> 0.0);

    /** True while a prescaled hit is being dealt. */
    public static boolean isPrescaledHit() {
        // Boolean.TRUE.equals also turns a null slot into false.
        return Boolean.TRUE.equals(PRESCALED.get());
    }

    // Marks hits whose damage is already scaled by this class.
    private static final ThreadLocal<Boolean> PRESCALED = ThreadLocal.withInitial(() -> Boolean.FALSE);

    // ---- Shape helpers (particle FX only) ------------------------------

    public static void ring(ServerLevel level, Vec3 centre, double radius, ParticleOptions particle, int points) {
        // Points are spaced evenly by angle, 0.15 above the centre; 4 points land at 0, 90, 180
        // and 270 degrees.
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI / points * i;
            sendScaled(level, particle, centre.x + Math.cos(a) * radius, centre.y + 0.15,
                    centre.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    public static void pillar(ServerLevel level, Vec3 base, double height, ParticleOptions particle) {
        // Emits every 0.4 blocks of height, each 2 particles spread 0.25 sideways.
        for (double y = 0; y < height; y += 0.4) {
            sendScaled(level, particle, base.x, base.y + y, base.z, 2, 0.25, 0.1, 0.25, 0.01);
        }
    }

    public static void beam(ServerLevel level, Vec3 from, Vec3 dir, double length, ParticleOptions particle) {
        // dir is scaled as given, so a direction longer than 1 stretches both the 0.35 spacing and
        // the distance covered.
        for (double d = 0; d < length; d += 0.35) {
            Vec3 p = from.add(dir.scale(d));
            sendScaled(level, particle, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    public static void sound(ServerLevel level, Vec3 at, SoundEvent sound,
                             float volume, float pitch) {
        // The null player means the sound goes to every nearby player, played at the block
        // containing the point.
        level.playSound(null, BlockPos.containing(at),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Expanding dual-colour shockwave — 7 rings that climb outward, plus a
     * SHOCK burst and a flash at the epicentre.
     */
    public static void shockwave(ServerLevel level, Vec3 centre, double maxRadius,
                                 ParticleOptions inner,
                                 ParticleOptions outer) {
        for (int ring = 1; ring <= 7; ring++) {
            // Radii step by maxRadius / 7 and each ring sits 0.35 higher; with maxRadius 7 the
            // radii run 1 to 7 and the point counts run from (int)(1 * 7) + 12 = 19 to 61. Odd
            // rings use outer and even rings use inner.
            double r = maxRadius * (ring / 7.0);
            int points = (int) (r * 7) + 12;
            for (int i = 0; i < points; i++) {
                double a = 2 * Math.PI / points * i;
                double y = centre.y + 0.2 + ring * 0.35;
                sendScaled(level, (ring % 2 == 0 ? inner : outer), centre.x + Math.cos(a) * r, y,
                        centre.z + Math.sin(a) * r, 2, 0.08, 0.08, 0.08, 0.01);
            }
        }
        // The burst's horizontal spread is a quarter of maxRadius, so it widens with the
        // shockwave.
        sendScaled(level, CFParticles.SHOCK.get(), centre.x, centre.y + 0.4, centre.z,
                14, maxRadius * 0.25, 0.3, maxRadius * 0.25, 0.02);
        sendScaled(level, ParticleTypes.FLASH, centre.x, centre.y + 1.0, centre.z,
                4, 1.5, 1.0, 1.5, 0.0);
    }

    /** Double helix climbing around a centre — interlocked spirals. */
    public static void helix(ServerLevel level, Vec3 base, double height, double radius,
                             ParticleOptions a,
                             ParticleOptions b) {
        for (double t = 0; t < height; t += 0.25) {
            // The angle grows 0.9 radians per 0.25 of height; the second strand is offset by pi,
            // so the two always sit on opposite sides.
            double ang = t * 0.9;
            sendScaled(level, a, base.x + Math.cos(ang) * radius, base.y + t, base.z + Math.sin(ang) * radius,
                    1, 0, 0, 0, 0);
            sendScaled(level, b, base.x + Math.cos(ang + Math.PI) * radius, base.y + t,
                    base.z + Math.sin(ang + Math.PI) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** A hemisphere dome — nested latitude rings. */
    public static void dome(ServerLevel level, Vec3 centre, double radius, ParticleOptions particle) {
        for (int lat = 0; lat <= 10; lat++) {
            // Eleven latitudes from the rim, where phi is 0 and the ring has the full radius, up
            // to the top, where r is about 0 and y equals the radius; the +8 still gives that top
            // ring 8 points.
            double phi = (Math.PI / 2) * (lat / 10.0);
            double r = Math.cos(phi) * radius;
            double y = Math.sin(phi) * radius;
            int points = (int) (r * 4) + 8;
            for (int i = 0; i < points; i++) {
                double a = 2 * Math.PI / points * i;
                sendScaled(level, particle, centre.x + Math.cos(a) * r, centre.y + y, centre.z + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
        }
    }

    /** Heavy beam: dense core plus a wobbling energy sheath tube. */
    public static void heavyBeam(ServerLevel level, Vec3 from, Vec3 dir, double length, double radius,
                                 ParticleOptions core,
                                 ParticleOptions sheath) {
        for (double d = 0; d < length; d += 0.4) {
            Vec3 p = from.add(dir.scale(d));
            sendScaled(level, core, p.x, p.y, p.z, 3, 0.12, 0.12, 0.12, 0.0);
            for (int i = 0; i < 8; i++) {
                // Eight sheath points 45 degrees apart, rotated by 0.35 radians per block of
                // distance to give the twist; the offsets are applied in x and y around each core
                // point.
                double a = Math.PI / 4 * i + d * 0.35;
                sendScaled(level, sheath, p.x + Math.cos(a) * radius, p.y + Math.sin(a) * radius, p.z, 1, 0, 0, 0, 0);
            }
        }
    }

    /** A ring of pillars around a centre point. */
    public static void pillarRing(ServerLevel level, Vec3 centre, double radius, int count,
                                  double height, ParticleOptions particle) {
        for (int i = 0; i < count; i++) {
            // Pillars are spaced evenly by angle and each starts at the centre's height.
            double a = 2 * Math.PI / count * i;
            pillar(level, centre.add(Math.cos(a) * radius, 0, Math.sin(a) * radius), height, particle);
        }
    }
}
