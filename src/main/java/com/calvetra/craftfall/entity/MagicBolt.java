/*
 * Moves a magic projectile by its own velocity each tick and draws a particle trail on the server.
 * It damages living non-player, non-minion entities inside a box around itself. configure sets the
 * damage, scan radius, pierce count, on-hit effect and particle, and should be called before the
 * bolt ticks. Each entity is hit at most once, tracked by entity id. Once the number of hits
 * reaches the pierce count, the bolt bursts and is removed; otherwise it expires after MAX_AGE
 * ticks. The vanilla hit callbacks are empty, so blocks never stop it.
 */
package com.calvetra.craftfall.entity;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.mob.MinionSystem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A non-physical magic projectile. It flies in a straight line, damages the
 * living things it meets (up to a pierce count), and can apply a burn / chill /
 * shock / detonate effect, with a short particle trail.
 */
public class MagicBolt extends Projectile {
    /**
     * life is compared after incrementing, so the bolt is discarded on its 61st tick, about three
     * seconds at 20 ticks per second.
     */
    private static final int MAX_AGE = 60;

    /**
     * Default used when neither configure nor setDamage is called; setDamage changes only the
     * damage.
     */
    private float damage = 20f;

    public void setDamage(float damage) { this.damage = damage; }
    /**
     * Inflates the hit box on every side and also scales the trail's spread and orbit.
     */
    private double radius = 0.9;
    /**
     * Number of distinct targets before the bolt bursts. Any value of 1 or less ends it on the
     * first hit, because the size check runs after the first add.
     */
    private int pierce = 1;
    private Effect effect = Effect.NONE;
    private ParticleOptions particle = ParticleTypes.ENCHANT;
    /**
     * Ticks lived, which also sets the phase of the orbiting trail particle.
     */
    private int life = 0;
    /**
     * Runtime ids of entities already damaged; this stops one target from being hurt on every tick
     * it stays in the box.
     */
    private final Set<Integer> hit = new HashSet<>();

    public enum Effect { NONE, BURN, CHILL, SHOCK, DETONATE }

    public MagicBolt(EntityType<? extends MagicBolt> type, Level level) {
        super(type, level);
    }

    public void configure(float damage, double radius, int pierce, Effect effect,
                          ParticleOptions particle) {
        this.damage = damage;
        this.radius = radius;
        this.pierce = pierce;
        this.effect = effect;
        this.particle = particle;
    }

    @Override
    public void tick() {
        // The position is then advanced by plain addition with no collision test. For example, a
        // delta of (0.5, 0, 0) moves 0.5 blocks per tick, about 30 blocks over its life.
        super.tick();
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
        // Trail and damage run only on the server; a client copy just moves and ages.
        if (level() instanceof ServerLevel server) {
            trail(server);
            scan(server);
        }
        if (++life > MAX_AGE) {
            discard();
        }
    }

    private void trail(ServerLevel server) {
        // A player owner brackets the particle calls with AbilityFx.beginCast and endCast; other
        // owners emit without it.
        ServerPlayer owner = getOwner() instanceof ServerPlayer p ? p : null;
        if (owner != null) {
            AbilityFx.beginCast(owner);
        }
        // The finally block ensures a begun cast is always ended, even if emitting throws.
        try {
            AbilityFx.emit(server, particle, getX(), getY(), getZ(), 4,
                    radius * 0.25, radius * 0.25, radius * 0.25, 0.01);
            // Orbit angle in radians. For example, at life 10, a is 9, and with radius 0.9 the
            // particle circles at 0.54 blocks and bobs up to 0.2 blocks vertically.
            double a = life * 0.9;
            AbilityFx.emit(server, particle, getX() + Math.cos(a) * radius * 0.6,
                    getY() + Math.sin(a * 1.3) * 0.2, getZ() + Math.sin(a) * radius * 0.6, 1, 0, 0, 0, 0);
        } finally {
            if (owner != null) {
                AbilityFx.endCast();
            }
        }
    }

    private void scan(ServerLevel server) {
        AABB box = getBoundingBox().inflate(radius);
        for (Entity e : level().getEntities(this, box)) {
            // Skips the owner and every player, so bolts never hurt players, owner or not.
            if (e == getOwner() || e instanceof Player) {
                continue;
            }
            if (MinionSystem.isMinion(e)) {
                continue;
            }
            if (!(e instanceof LivingEntity living) || !living.isAlive()) {
                continue;
            }
            // Set.add returns false for an id already present, so a repeat target is skipped.
            if (!hit.add(e.getId())) {
                continue;
            }
            // With a player owner the damage is indirect magic credited to that player; otherwise
            // it is plain magic with no attacker.
            living.hurt(getOwner() instanceof Player p ? server.damageSources().indirectMagic(this, p)
                    : server.damageSources().magic(), damage);
            applyEffect(server, living);
            // For example, with pierce 3 the third distinct target is damaged and gets its effect,
            // then the bolt bursts and is discarded. The return stops the loop over a removed
            // bolt.
            if (hit.size() >= pierce) {
                burst(server);
                discard();
                return;
            }
        }
    }

    private void applyEffect(ServerLevel server, LivingEntity target) {
        switch (effect) {
            case BURN -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0, false, true, true));
            case CHILL -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true, true));
            case SHOCK -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1, false, true, true));
            case DETONATE -> {
                // The 3.5-block blast also includes the directly struck target. It skips neither
                // the hit set nor dead entities, so that target takes, for example, 20 and then 12
                // damage.
                for (Entity e : server.getEntities(this, getBoundingBox().inflate(3.5))) {
                    if (e instanceof LivingEntity l && !(e instanceof Player) && !MinionSystem.isMinion(e)) {
                        l.hurt(server.damageSources().magic(), damage * 0.6f);
                    }
                }
                AbilityFx.emit(server, ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 3, 0.5, 0.5, 0.5, 0);
            }
            default -> {}
        }
    }

    private void burst(ServerLevel server) {
        // Thirty particles plus a chime mark the end of the bolt's flight when pierce is used up.
        AbilityFx.emit(server, particle, getX(), getY(), getZ(), 30, 0.5, 0.5, 0.5, 0.12);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.7f, 1.5f);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    /**
     * Both hit callbacks do nothing; scan does all entity damage, and blocks are ignored.
     */
    @Override protected void onHitEntity(EntityHitResult r) {}
    @Override protected void onHitBlock(BlockHitResult r) {}
}
