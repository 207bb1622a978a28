package com.calvetra.craftfall.mob;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.ability.PulseNova;
import com.calvetra.craftfall.entity.RivenFoe;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.util.Entities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Tier-based enemy casting. Event mobs of tier 2 and above periodically
 * <b>cast</b> a visible ability on their player target — an aimed beam, a ground
 * circle, a lunge, or a hex.
 */
public class EnemyAbilities {

    /**
     * Shared by mark() and tierOf(). A mob never marked reads tier 0 and so never casts.
     */
    private static final String TIER_KEY = "craftfall_tier";
    /** Per-mob ability cooldown so casts don't chain every tick. */
    private static final Map<UUID, Integer> NEXT_CAST = new HashMap<>();

    public static void mark(Mob mob, int tier) {
        mob.getPersistentData().putInt(TIER_KEY, tier);
    }

    private static int tierOf(LivingEntity e) {
        return e.getPersistentData().getInt(TIER_KEY);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Server tick count is the clock for NEXT_CAST, so stored values are absolute ticks, not
        // countdowns.
        int now = event.getServer().getTickCount();
        if (now % 10 != 0) return;
        // Expired entries act the same as no entry, so dropping them also frees mobs that are gone.
        NEXT_CAST.values().removeIf(ready -> ready <= now);

        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (Entity entity : Entities.snapshot(level)) {
                if (!(entity instanceof Mob mob) || !mob.isAlive()) continue;
                if (!mob.getTags().contains("craftfall_event_mob")) continue;       // event mobs only
                int tier = tierOf(mob);
                if (tier < 2 || mob instanceof RivenFoe) continue;                  // Riven is skipped
                LivingEntity target = mob.getTarget();
                if (!(target instanceof ServerPlayer player)) continue;
                // Compared squared to avoid a square root: a 34-block radius.
                if (mob.distanceToSqr(player) > 34 * 34) continue;                  // only when engaged nearby

                // A mob with no entry gets 0 and casts on its first eligible pass.
                int ready = NEXT_CAST.getOrDefault(mob.getUUID(), 0);
                if (now < ready) continue;
                // Cooldown shortens as tier rises, never below 60 ticks, plus up to 40 ticks of jitter.
                int cooldown = Math.max(60, 200 - tier * 14);
                // Tier 2 gives 200 - 28 = 172 ticks, and tier 10 and above hit the 60 floor.
                // Jitter adds 0–39. The check runs every 10 ticks, so a cast can land up to 9
                // ticks after it is due.
                NEXT_CAST.put(mob.getUUID(), now + cooldown + level.random.nextInt(40));

                cast(level, mob, player, tier);
            }
        }
    }

    /** Pick an ability by tier (4 families, repeating). */
    private void cast(ServerLevel level, Mob mob, ServerPlayer target, int tier) {
        // Tier 2 gives 6.2. Tier 4 gives 9.4, which becomes 11.28 for the beam.
        float base = 3.0f + tier * 1.6f;
        // Only tiers 2 and up arrive here: 2 lunges, 3 hexes, 4 beams, 5 circles, and the cycle
        // repeats.
        switch (tier % 4) {
            case 0 -> beam(level, mob, target, base * 1.2f);
            case 1 -> groundCircle(level, mob, target, base);
            case 2 -> lunge(level, mob, target, base);
            default -> hex(level, mob, target, tier);
        }
    }

    /** Line aimed at the target; hits if the target stands near it. */
    private void beam(ServerLevel level, Mob mob, ServerPlayer target, float dmg) {
        Vec3 from = mob.position().add(0, mob.getBbHeight() * 0.6, 0);
        Vec3 dir = target.position().add(0, 0.9, 0).subtract(from).normalize();
        AbilityFx.beam(level, from, dir, 22, CFParticles.SPARK.get());      // beam visual
        // Hit the player if standing near the line.
        for (double d = 1.0; d < 22.0; d++) {
            Vec3 p = from.add(dir.scale(d));
            // Measured to the player's feet position, within 2.6 blocks.
            if (target.distanceToSqr(p.x, p.y, p.z) < 2.6 * 2.6) {
                target.hurt(level.damageSources().indirectMagic(mob, mob), dmg);
                break;
            }
        }
        level.playSound(null, mob.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.7f, 1.4f);
    }

    /** Ring on the target's position — a small PulseNova. */
    private void groundCircle(ServerLevel level, Mob mob, ServerPlayer target, float dmg) {
        Vec3 spot = target.position();
        AbilityFx.ring(level, spot, 3.4, CFParticles.EMBER.get(), 22);   // telegraph
        PulseNova.spawnAt(level, mob, spot, 3.4, dmg, 25);
        level.playSound(null, mob.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.6f, 0.8f);
    }

    /** Short leap toward the target with an accent. */
    private void lunge(ServerLevel level, Mob mob, ServerPlayer target, float dmg) {
        Vec3 to = target.position().subtract(mob.position()).normalize();
        mob.setDeltaMovement(to.x * 1.1, 0.42, to.z * 1.1);
        // Makes the new velocity get sent to clients at once rather than waiting for normal
        // movement sync.
        mob.hurtMarked = true;
        AbilityFx.ring(level, mob.position(), 1.6, CFParticles.SLASH_DARK.get(), 12);
        level.playSound(null, mob.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.5f, 1.6f);
    }

    /** Hexes the player with a short slowness debuff. */
    private void hex(ServerLevel level, Mob mob, ServerPlayer target, int tier) {
        // Amplifier 1 is Slowness II, for 60 ticks (3 s), with visible particles and icon.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true, true));
        // Stored as an absolute game time, so readers compare it against level.getGameTime().
        if (tier >= 6) {
            // Mark the player as hexed for the next 80 ticks.
            target.getPersistentData().putLong("craftfall_hexed_until", level.getGameTime() + 80);
        }
        // Length equals the mob-to-target distance, so the visual ends at the player.
        AbilityFx.beam(level, mob.position().add(0, 1.2, 0),
                target.position().add(0, 1.0, 0).subtract(mob.position().add(0, 1.2, 0)).normalize(),
                mob.distanceTo(target), CFParticles.TOXIN.get());
        level.playSound(null, mob.blockPosition(), SoundEvents.WITCH_THROW, SoundSource.HOSTILE, 0.6f, 1.1f);
    }

    /** Reset all cast cooldowns. */
    public static void clearAll() { NEXT_CAST.clear(); }
}
