package com.calvetra.craftfall.parry;

import com.calvetra.craftfall.boss.BossMechanic;
import com.calvetra.craftfall.boss.BossMechanics;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.world.CFWorld;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Precision parry: {@link #attempt} opens a short window. A hit taken during the window
 * deals no damage, heals the player by a streak-based share of max health and wears
 * down the attacker's poise. A hit outside the window lands in full and ends the streak.
 */
public class ParrySystem {

    /** How long the parry window stays open after an attempt. */
    public static final int WINDOW_TICKS = 7;
    /** A hit taken up to this many ticks before the window opens still counts. */
    public static final int LATE_GRACE_TICKS = 3;
    /** Lockout between parry attempts. */
    public static final int COOLDOWN_TICKS = 16;

    /**
     * Per-player parry state keyed by UUID and held in memory only. Every tick value here is the
     * server tick count.
     */
    private static final Map<UUID, Integer> WINDOW_OPENED = new HashMap<>();
    private static final Map<UUID, Integer> READY_AT = new HashMap<>();
    private static final Map<UUID, Integer> LAST_HIT_TICK = new HashMap<>();
    private static final Map<UUID, UUID> LAST_ATTACKER = new HashMap<>();
    private static final Map<UUID, Integer> STREAK = new HashMap<>();
    /** Poise stacks per mob; POISE_TO_BREAK stacks break the guard. */
    private static final Map<UUID, Integer> POISE = new HashMap<>();
    /** Parry-stun expiry per mob. */
    private static final Map<UUID, Integer> STUNNED_UNTIL = new HashMap<>();

    /**
     * Outside the stronghold, parry only works near a parry boss. The scan is a box
     * search, so the verdict is cached per player and re-checked every 10 ticks.
     */
    private static final Map<UUID, Integer> ZONE_CHECKED_AT = new HashMap<>();
    private static final Map<UUID, Boolean> ZONE_CACHED = new HashMap<>();

    public static boolean isParryZone(ServerPlayer player) {
        if (player.level().dimension().equals(CFWorld.STRONGHOLD)) {
            return true;
        }
        // Never a parry zone in the Judgement.
        if (player.level().dimension().equals(CFWorld.JUDGEMENT)) {
            return false;
        }
        int now = player.getServer().getTickCount();
        Integer at = ZONE_CHECKED_AT.get(player.getUUID());
        // The cached verdict is reused for 10 ticks. Stronghold and Judgement return before this
        // point, so they are never cached.
        if (at != null && now - at < 10) {
            return ZONE_CACHED.getOrDefault(player.getUUID(), false);
        }
        boolean near = parryBossNearby(player);
        ZONE_CHECKED_AT.put(player.getUUID(), now);
        ZONE_CACHED.put(player.getUUID(), near);
        return near;
    }

    /**
     * True if a live parry-gated mob, or a boss with the REFRACTION or BULWARK
     * mechanic, is within 64 blocks of the player.
     */
    public static boolean parryBossNearby(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // The search box reaches 64 blocks out along each axis, so it is a cube rather than a
        // sphere.
        AABB box = player.getBoundingBox().inflate(64.0);
        for (Entity e : level.getEntities(player, box,
                x -> x instanceof net.minecraft.world.entity.LivingEntity)) {
            if (!(e instanceof LivingEntity le) || !le.isAlive()) {
                continue;
            }
            if (ParryTarget.isParryable(le)) {
                return true;
            }
            com.calvetra.craftfall.boss.BossMechanic mechanic = BossMechanics.of(le);
            if (mechanic == BossMechanic.REFRACTION || mechanic == BossMechanic.BULWARK) {
                return true;
            }
        }
        return false;
    }

    /** Opens the parry window, unless still on cooldown. */
    public static void attempt(ServerPlayer player) {
        int now = player.getServer().getTickCount();
        // A player who has never attempted a parry has a ready tick of 0 and can attempt at once.
        if (now < READY_AT.getOrDefault(player.getUUID(), 0)) {
            return;
        }
        // The cooldown runs from the attempt, not from a success. An attempt at tick 100 opens
        // ticks 100–107, and the next attempt is allowed at 116.
        READY_AT.put(player.getUUID(), now + COOLDOWN_TICKS);
        WINDOW_OPENED.put(player.getUUID(), now);
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.5f, 1.9f);
            level.sendParticles(CFParticles.DUALITY_LIGHT.get(), player.getX(),
                    player.getY() + 1.1, player.getZ(), 3, 0.4, 0.3, 0.4, 0.01);
        }
        // Late-window grace: a hit that landed moments ago counts once the window opens.
        Integer lastHit = LAST_HIT_TICK.get(player.getUUID());
        // A hit at tick 98 followed by an attempt at 100 counts (2 <= 3). That hit already dealt
        // its full damage, so only the heal, the streak and any poise are paid.
        if (lastHit != null && now - lastHit <= LATE_GRACE_TICKS) {
            // Only living sources are recorded, so this can be the attacker of an earlier hit.
            UUID id = LAST_ATTACKER.get(player.getUUID());
            net.minecraft.world.entity.LivingEntity attacker = null;
            if (id != null && player.level() instanceof ServerLevel lvl
                    && lvl.getEntity(id) instanceof net.minecraft.world.entity.LivingEntity le) {
                attacker = le;
            }
            succeed(player, attacker);
        }
    }

    /** Pays out a parry success with no attacker to break. */
    public static void rewardZoneParry(ServerPlayer player) {
        // Heals and raises the streak but never adds poise.
        succeed(player, null);
    }

    /** True while a window opened within the last WINDOW_TICKS. */
    public static boolean windowOpen(ServerPlayer player, int now) {
        Integer opened = WINDOW_OPENED.get(player.getUUID());
        if (opened == null) {
            return false;
        }
        int since = now - opened;
        // Both ends are inclusive. A window opened at 100 covers 8 ticks, 100 through 107.
        return since >= 0 && since <= WINDOW_TICKS;
    }

    /**
     * Highest priority lets the damage be zeroed before lower-priority listeners read it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Hits outside a parry zone are not recorded and leave the streak alone.
        if (!isParryZone(player)) {
            return;
        }
        // Record hits even outside a window so a slightly-late attempt can still
        // catch a "just happened" hit in attempt().
        int now = player.getServer().getTickCount();
        LAST_HIT_TICK.put(player.getUUID(), now);
        if (event.getSource().getEntity() instanceof LivingEntity src) {
            LAST_ATTACKER.put(player.getUUID(), src.getUUID());
        }
        // The window is not closed by a parry, so every hit inside one window is parried and
        // raises the streak.
        if (!windowOpen(player, now)) {
            // A hit with no window open ends the streak.
            STREAK.remove(player.getUUID());
            return;
        }
        // Parried: the hit deals no damage.
        event.getContainer().setNewDamage(0f);
        // The source's entity is the one responsible for the hit, such as a shooter, not the
        // projectile.
        succeed(player, event.getSource().getEntity() instanceof LivingEntity le ? le : null);
    }

    private static void succeed(ServerPlayer player, net.minecraft.world.entity.LivingEntity attacker) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The streak starts at 1. The heal is 5% at streak 1 and 15% at streak 3, capped at 25%
        // from streak 5 on. With 20 max health, streak 3 heals 3.
        int streak = STREAK.merge(player.getUUID(), 1, Integer::sum);
        float percent = Math.min(0.25f, 0.05f * streak);
        // At full health nothing is healed, but the streak still grows and the message still shows
        // the percent.
        if (player.getHealth() < player.getMaxHealth()) {
            player.heal(player.getMaxHealth() * percent);
        }
        player.displayClientMessage(Component.literal("Parry x" + streak + "   +"
                + Math.round(percent * 100) + "%").withStyle(ChatFormatting.AQUA), true);
        level.playSound(null, player.blockPosition(),
                SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.7f, 1.8f);
        level.playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.8f, 1.5f);
        // Burst: a ring of alternating light and dark sparks around the player.
        for (int i = 0; i < 14; i++) {
            // Fourteen sparks about 25.7° apart on a ring of radius 1.3.
            double angle = i * (Math.PI * 2 / 14);
            level.sendParticles(i % 2 == 0 ? CFParticles.DUALITY_LIGHT.get()
                    : CFParticles.DUALITY_DARK.get(),
                    player.getX() + Math.cos(angle) * 1.3, player.getY() + 1.1,
                    player.getZ() + Math.sin(angle) * 1.3, 1, 0, 0, 0, 0);
        }
        // A null attacker comes from a zone reward or from a grace parry whose attacker could not
        // be found.
        if (attacker == null) {
            return;
        }
        breakPoise(level, attacker, player);
    }

    /**
     * Each parry against a parry-gated mob adds a poise stack; POISE_TO_BREAK stacks
     * stun it for STUN_TICKS. A stunned mob gains no stacks.
     */
    public static final int POISE_TO_BREAK = 4;
    public static final int STUN_TICKS = 100;

    private static void breakPoise(ServerLevel level, net.minecraft.world.entity.LivingEntity target,
                                   ServerPlayer by) {
        // Attackers without the gate tag never gain poise.
        if (!ParryTarget.isParryable(target)) {
            return;
        }
        int now = level.getServer().getTickCount();
        // Parries during a stun add no stacks, so the next break must start again from zero after
        // the stun ends.
        if (now < STUNNED_UNTIL.getOrDefault(target.getUUID(), 0)) {
            return;
        }
        // The pitch rises per stack: 0.82, 0.94, then 1.06.
        int poise = POISE.merge(target.getUUID(), 1, Integer::sum);
        if (poise < POISE_TO_BREAK) {
            level.playSound(null, target.blockPosition(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.8f, 0.7f + poise * 0.12f);
            return;
        }
        // Poise is cleared before the stun so counting restarts cleanly.
        POISE.remove(target.getUUID());
        STUNNED_UNTIL.put(target.getUUID(), now + STUN_TICKS);
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, STUN_TICKS, 250,
                false, false, false));
        // Clears the mob's current velocity along with the slowness.
        target.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        level.playSound(null, target.blockPosition(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.4f, 0.6f);
        // The break pays out: a dual-element shockwave ring centered on the target.
        com.calvetra.craftfall.ability.AbilityFx.shockwave(level, target.position(), 6.0,
                CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());
        by.sendSystemMessage(Component.literal("Guard broken. Strike now.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    /** Whether the mob is currently parry-stunned. */
    public static boolean isStunned(net.minecraft.world.entity.LivingEntity entity, int now) {
        // Stun entries stay after they expire, and only clearAll removes them. This check
        // therefore depends only on the remaining time.
        Integer until = STUNNED_UNTIL.get(entity.getUUID());
        if (until == null) {
            return false;
        }
        int left = until - now;
        // Only remainders up to STUN_TICKS count as a parry stun.
        return left > 0 && left <= STUN_TICKS;
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Per-mob poise and stun entries are not keyed by players and are kept on logout.
        UUID id = event.getEntity().getUUID();
        WINDOW_OPENED.remove(id);
        READY_AT.remove(id);
        LAST_HIT_TICK.remove(id);
        LAST_ATTACKER.remove(id);
        STREAK.remove(id);
        ZONE_CHECKED_AT.remove(id);
        ZONE_CACHED.remove(id);
    }

    /**
     * Also drops all per-mob poise and stun state.
     */
    public static void clearAll() {
        WINDOW_OPENED.clear();
        READY_AT.clear();
        LAST_HIT_TICK.clear();
        LAST_ATTACKER.clear();
        STREAK.clear();
        POISE.clear();
        STUNNED_UNTIL.clear();
        ZONE_CHECKED_AT.clear();
        ZONE_CACHED.clear();
    }
}
