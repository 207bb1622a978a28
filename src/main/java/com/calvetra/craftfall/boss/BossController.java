package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.dialogue.BossLines;
import com.calvetra.craftfall.mob.PowerScaling;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.player.BiomeMilestones;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.phys.Vec3;

/**
 * Biome Warden brain. Runs a small pattern set on top of the mob, keyed off tier:
 *  - Leap: lunge at the target
 *  - Volley: shoot a small fan of fireballs
 *  - Slam: AoE knockback + damage
 *  - Sweep and quake at higher tiers
 * Also scales the boss's stats from the BiomeDef, shows a boss bar and ticks the boss mechanics.
 *
 * Lives strictly server-side.
 */
public class BossController {

    private final Mob boss;
    private final BiomeDef source;
    private final ServerBossEvent bar;
    /**
     * Counts only ticks while the fight is live, since tick() returns before incrementing once
     * isDone() is true.
     */
    private int tick = 0;
    private int patternIndex = 0;
    /**
     * The first pattern fires at tick 60, which is 3 seconds at 20 ticks per second.
     */
    private int nextPatternAt = 60;
    private final double damageScale;
    /** Multiplies the biome boss health and attack damage. */
    private final double summonScale;

    public BossController(Mob boss, BiomeDef source, float healthMultiplier, double speedMultiplier) {
        this(boss, source, healthMultiplier, speedMultiplier, 1.0);
    }

    /**
     * A null source means a boss with no biome. It keeps its own base stats, scaled by
     * healthMultiplier, and gets the hardmode health buff.
     */
    public BossController(Mob boss, BiomeDef source, float healthMultiplier, double speedMultiplier, double summonScale) {
        this.summonScale = summonScale;
        this.boss = boss;
        this.source = source;
        this.damageScale = source == null ? 1.0 : source.damageMultiplier();

        // Health: scale base by the multiplier (or the biome's boss health). Hardmode bosses and
        // bosses without a biome get x12, the rest x1.7. Health is capped at 1000.
        var hp = boss.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            boolean hm = source == null || source.hardmode();
            double bossBuff = hm ? ToughnessScaling.OVERWORLD_HP_BUFF : ToughnessScaling.PRE_HARDMODE_HP_BUFF;
            double desired = source == null ? hp.getBaseValue() * healthMultiplier : source.bossHealth() * summonScale;
            // Example: a hardmode biome with bossHealth 200 and summonScale 1 gives 2400, which is
            // capped to 1000. A non-hardmode one gives 340.
            desired *= bossBuff;
            double capped = Math.min(1000.0, desired);
            hp.setBaseValue(capped);
            // Set the max before the current health, because setHealth clamps to the max health in
            // force at that moment.
            boss.setHealth((float) capped);

            // Health above the cap is turned into toughness instead.
            if (desired > capped) {
                // Example: a desired 2400 against a cap of 1000 gives a toughness factor of 2.4.
                // It is only reached when the ratio is above 1.
                ToughnessScaling.set(boss, desired / capped);
            }
        }

        // The Unmaking warden announces its arrival to players within 96 blocks.
        if (source != null && "unmaking".equals(source.id())
                && boss.level() instanceof ServerLevel sl) {
            // Compares squared distance, so 96 * 96 is a 96-block radius.
            BossLines.unmaking(sl.players().stream()
                    .filter(p -> p.distanceToSqr(boss) <= 96 * 96).toList(), boss, "arrive");
        }

        // Speed: read current base and scale.
        var spd = boss.getAttribute(Attributes.MOVEMENT_SPEED);
        if (spd != null) {
            // The extra 1.5 applies on top of the multiplier. For example, a base of 0.25 with a
            // multiplier of 1 becomes 0.375.
            spd.setBaseValue(spd.getBaseValue() * speedMultiplier * 1.5);
        }

        // Keep a large tracking range of at least 96 blocks.
        for (var a : List.of(Attributes.FOLLOW_RANGE)) {
            var ai = boss.getAttribute(a);
            // Math.max keeps any follow range already above 96.
            if (ai != null) ai.setBaseValue(Math.max(ai.getBaseValue(), 96.0));
        }
        // Full knockback resistance.
        var kb = boss.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) kb.setBaseValue(1.0); // can't be knocked off its path by anything

        // Attack damage from the biome's boss damage, scaled by summonScale.
        var ad = boss.getAttribute(Attributes.ATTACK_DAMAGE);
        // Without a biome the damage never drops below 8. With a biome it takes bossDamage *
        // summonScale and ignores the mob's own base.
        if (ad != null) ad.setBaseValue(source == null ? Math.max(8, ad.getBaseValue() * damageScale) : source.bossDamage() * summonScale);

        PowerScaling.set(boss, damageScale * 0.8);

        bar = new ServerBossEvent(source == null ? Component.literal("Warden")
                        : Component.literal(source.displayName() + " Warden").withStyle(source.color()),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        bar.setVisible(false);
        bar.setDarkenScreen(true);
    }

    /**
     * Once markKilled() or onDeath() has run, this returns true whatever the entity's state.
     */
    public boolean isDone() {
        if (killed) return true;
        if (boss == null) return false; // no boss yet: not done
        if (boss.isDeadOrDying()) return true;
        // A boss removed as killed or discarded counts as done too, even without its health reaching 0.
        var r = boss.getRemovalReason();
        return r == Entity.RemovalReason.KILLED
                || r == Entity.RemovalReason.DISCARDED;
    }

    /**
     * Whether the boss is gone without having died: there is no boss, it can no longer be found
     * by UUID (checked only after the first 40 calls), or it was removed for a reason other than
     * being killed or discarded.
     */
    private int aliveChecks = 0;
    public boolean isMissing() {
        // A finished fight is never reported as missing, so a dead boss can't be treated as lost.
        if (killed || isDone()) return false;
        if (boss == null) return true;
        if (++aliveChecks > 40 && boss.level() instanceof ServerLevel sl
                && sl.getEntity(boss.getUUID()) == null) return true;
        // Any other removal reason, such as unloading with its chunk or changing dimension, counts
        // as missing.
        var r = boss.getRemovalReason();
        return r != null
                && r != Entity.RemovalReason.KILLED
                && r != Entity.RemovalReason.DISCARDED;
    }

    /** The fight has been handled (killed, or resolved another way). Stops further ticking/drops. */
    private boolean killed = false, rewarded = false;
    public void markKilled() { killed = true; }

    public Mob getBoss() { return boss; }

    public void tick(ServerLevel level) {
        // Runs before the isDone() check, so the mechanics still tick on the tick the boss dies.
        BossMechanics.tick(level, boss);
        if (isDone()) return;
        tick++;

        // Update boss bar with health + effective toughness.
        bar.setProgress(Math.max(0f, boss.getHealth() / boss.getMaxHealth()));
        bar.setName((source == null ? Component.literal("Warden   ")
                : Component.literal(source.displayName() + " Warden   ").withStyle(source.color()))
                .append(Component.literal(Math.round(ToughnessScaling.effectiveHealth(boss))
                        + " / " + Math.round(ToughnessScaling.effectiveMaxHealth(boss)))
                        .withStyle(ChatFormatting.WHITE)));

        // Show bar to nearby players.
        updateViewers(level);

        // Pattern cadence.
        if (tick >= nextPatternAt) {
            runPattern(level);
            // Advances even when runPattern found no target and returned early, so the rotation
            // moves on anyway.
            patternIndex++;

            // Speed up as HP drops. Phase 2 < 70%, Phase 3 < 35%.
            float hp = boss.getHealth() / boss.getMaxHealth();
            int base = 100;
            if (hp < 0.7f) base = 70;
            if (hp < 0.35f) base = 45;
            // Gaps are 100 ticks (5 s) above 70% health, 70 (3.5 s) below it and 45 (2.25 s) below
            // 35%. Health is read after the pattern has run.
            nextPatternAt = tick + base;
        }
    }

    private void updateViewers(ServerLevel level) {
        // Living players within 80 blocks see the bar; everyone else is dropped from it.
        List<ServerPlayer> near = level.getPlayers(p -> p.distanceToSqr(boss) < 6400 && p.isAlive());
        for (ServerPlayer p : near) if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        // Iterates a copy because removePlayer changes the set behind getPlayers() during the
        // loop.
        for (ServerPlayer p : List.copyOf(bar.getPlayers())) if (!near.contains(p)) bar.removePlayer(p);
    }

    private void runPattern(ServerLevel level) {
        LivingEntity target = boss.getTarget();
        if (target == null) {
            // Force-aggro the first player within 60 blocks.
            var nearby = level.getPlayers(p -> p.distanceToSqr(boss) < 60 * 60);
            if (nearby.isEmpty()) return;
            // Takes the first player in list order, not the nearest.
            target = nearby.get(0);
            boss.setTarget(target);
        }

        int tier = source == null ? 1 : source.tier();
        // Tiers 1-2 use leap and volley, 3-5 add slam, 6-7 add sweep and 8+ add quake. No biome
        // counts as tier 1.
        int patterns = tier <= 2 ? 2 : tier <= 5 ? 3 : tier <= 7 ? 4 : 5;
        // Example: with 3 patterns the order is leap, volley, slam, leap and so on.
        switch (patternIndex % patterns) {
            case 0 -> leap(level, target);
            case 1 -> volley(level, target);
            case 2 -> slam(level);
            case 3 -> sweep(level, target);
            default -> quake(level, target);
        }
    }

    /** A frontal sweep along the line to the target that damages players it passes. */
    private void sweep(ServerLevel level, LivingEntity target) {
        Vec3 dir = target.position().subtract(boss.position()).normalize();
        // Samples 9 points from 2 to 11.6 blocks out, each hitting players within 4 blocks. A
        // repeat hit of equal damage on the same call falls inside the player's post-hit
        // invulnerability.
        for (double d = 2; d < 12; d += 1.2) {
            Vec3 p = boss.position().add(dir.scale(d));
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y + 1, p.z, 3, 1.2, 0.4, 1.2, 0);
            for (ServerPlayer p2 : level.getPlayers(pl -> pl.distanceToSqr(p.x, p.y, p.z) < 16)) {
                p2.hurt(boss.damageSources().mobAttack(boss), (float) (16 * damageScale));
            }
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.3f, 0.6f);
    }

    /** Erupting ground cracks that travel toward the target and detonate. */
    private void quake(ServerLevel level, LivingEntity target) {
        Vec3 dir = target.position().subtract(boss.position()).normalize();
        // Samples 12 points from 3 to 19.5 blocks out, each hitting players within 3 blocks.
        for (double d = 3; d < 20; d += 1.5) {
            Vec3 p = boss.position().add(dir.scale(d));
            // Eruption: a pillar of explosions at this point.
            for (double y = 0; y < 4; y += 0.5)
                level.sendParticles(ParticleTypes.EXPLOSION, p.x, p.y + y, p.z, 1, 0.2, 0.1, 0.2, 0);
            for (ServerPlayer p2 : level.getPlayers(pl -> pl.distanceToSqr(p.x, p.y, p.z) < 9)) {
                p2.hurt(boss.damageSources().mobAttack(boss), (float) (20 * damageScale));
            }
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.2f, 0.5f);
    }

    private void leap(ServerLevel level, LivingEntity target) {
        Vec3 dir = target.position().subtract(boss.position()).normalize();
        // The upward push is a fixed 0.55 whatever the target's height.
        boss.setDeltaMovement(dir.x * 1.1, 0.55, dir.z * 1.1);
        // Marks the velocity change so it is sent to clients.
        boss.hasImpulse = true;
        level.playSound(null, boss.getX(), boss.getY(), boss.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.2f, 1.2f);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, boss.getX(), boss.getY() + 1, boss.getZ(),
                6, 0.4, 0.3, 0.4, 0);
    }

    private void volley(ServerLevel level, LivingEntity target) {
        for (int i = -1; i <= 1; i++) {
            Vec3 dir = target.getEyePosition().subtract(boss.getEyePosition()).normalize();
            double spread = i * 0.18;
            // Offsets of -0.18, 0 and +0.18 go on both x and z, then the vector is renormalised to
            // a unit length.
            Vec3 aim = new Vec3(dir.x + spread, dir.y, dir.z + spread).normalize();
            SmallFireball fb =
                    new SmallFireball(level, boss, aim.scale(1.2));
            fb.setPos(boss.getX(), boss.getEyeY(), boss.getZ());
            level.addFreshEntity(fb);
        }
        level.playSound(null, boss.getX(), boss.getY(), boss.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.2f, 0.8f);
    }

    private void slam(ServerLevel level) {
        double radius = 6.0;
        level.sendParticles(ParticleTypes.EXPLOSION, boss.getX(), boss.getY(), boss.getZ(),
                8, 2.0, 0.2, 2.0, 0);
        level.playSound(null, boss.getX(), boss.getY(), boss.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0f, 0.6f);
        // Hits players within 6 blocks (36 squared).
        for (ServerPlayer p : level.getPlayers(pl -> pl.distanceToSqr(boss) < radius * radius)) {
            Vec3 push = p.position().subtract(boss.position()).normalize();
            p.push(push.x * 1.4, 0.5, push.z * 1.4);
            // Player motion is client-driven, so this flag makes the server send the push to the
            // player's client.
            p.hurtMarked = true;
            p.hurt(boss.damageSources().mobAttack(boss), (float) (12 * damageScale));
        }
    }

    public void onDeath(ServerLevel level) {
        // Guarded so rewards, milestones and drops happen once even if death is reported more than
        // once.
        if (rewarded) return;
        rewarded = true;
        killed = true;
        for (ServerPlayer p : level.players()) {
            p.getPersistentData().putBoolean("craftfall_silenced", false);
            p.getPersistentData().putBoolean("craftfall_no_summons", false);
        }
        if (source != null) BossDrops.awardBiomeMaterials(level, boss, source.id());
        if (source != null && !boss.getTags().contains("craftfall_summoned_boss")
                && boss.getLastHurtByMob() instanceof ServerPlayer killer) {
            BiomeMilestones.record(killer, source);
        }
        bar.removeAllPlayers();
        bar.setVisible(false);
        BossDrops.roll(level, boss, source);
        BossDrops.rollCache(level, boss, source);
    }

    public void cleanup() {
        // Hides the bar without any rewards, for fights that end without a kill.
        bar.removeAllPlayers();
        bar.setVisible(false);
    }
}
