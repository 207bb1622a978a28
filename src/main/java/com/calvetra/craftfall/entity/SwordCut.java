package com.calvetra.craftfall.entity;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flying sword slash: a vertical crescent of Blade Wave particles that moves
 * straight along its spawn velocity, damaging each living entity it passes
 * through once, and vanishes after a short lifetime.
 */
public class SwordCut extends Projectile {

    /** Lifetime in ticks. */
    private static final int MAX_AGE = 40;
    /**
     * Full height of the crescent. It sets both the particle spread and the vertical reach of the
     * hitbox.
     */
    private static final float CUT_HEIGHT = 2.6f;

    /**
     * Damage is 40 unless setDamage is called.
     */
    private float damage = 40.0f;
    private int life = 0;
    /**
     * Entity ids, so each entity is damaged at most once per cut.
     */
    private final Set<Integer> alreadyHit = new HashSet<>();

    public SwordCut(EntityType<? extends SwordCut> type, Level level) { super(type, level); }

    public void setDamage(float d) { damage = d; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    // Hits are handled by hitScan(); the vanilla callbacks do nothing.
    @Override protected void onHitEntity(EntityHitResult r) {}
    @Override protected void onHitBlock(BlockHitResult r) {}

    @Override
    public void tick() {
        super.tick();
        Vec3 mv = getDeltaMovement();
        // The cut moves by its velocity with no drag or gravity.
        setPos(getX() + mv.x, getY() + mv.y, getZ() + mv.z);
        if (level() instanceof ServerLevel s) {
            drawCut(s);
            hitScan();
        }
        life++;
        // Life is incremented before the check, so the cut is removed on its 41st tick.
        if (life > MAX_AGE) this.discard();
    }

    /** Draw a vertical crescent of Blade Wave particles oriented to the flight
     *  direction. */
    private void drawCut(ServerLevel s) {
        // beginCast/endCast wrap the emits only when the owner is a server player. The finally
        // block keeps them paired.
        ServerPlayer caster = (getOwner() instanceof ServerPlayer p) ? p : null;
        if (caster != null) AbilityFx.beginCast(caster);
        try {
        Vec3 dir = getDeltaMovement().normalize();
        // Horizontal vector perpendicular to the flight direction.
        Vec3 side = new Vec3(-dir.z, 0, dir.x).normalize();
        int steps = 9;
        for (int i = 0; i < steps; i++) {
            // With 9 steps, t runs -0.5, -0.375, …, 0.5.
            double t = (double) i / (steps - 1) - 0.5;          // -0.5 .. +0.5
            double yOff = t * CUT_HEIGHT;
            // Bow is 0.35 at the centre and 0 at both tips.
            double bow = (1.0 - Math.abs(t) * 2.0) * 0.35;      // centre reaches furthest
            // The tips sit 0.25 blocks to each side.
            double px = getX() + side.x * t * 0.5 + dir.x * bow;
            double py = getY() + yOff;
            double pz = getZ() + side.z * t * 0.5 + dir.z * bow;
            AbilityFx.emit(s, CFParticles.BLADEWAVE.get(), px, py, pz, 1, 0, 0, 0, 0);
            // The five even steps emit twice, giving 14 particles per tick.
            if (i % 2 == 0)
                AbilityFx.emit(s, CFParticles.BLADEWAVE.get(), px, py, pz, 1, 0, 0, 0, 0);
        }
        } finally {
            if (caster != null) AbilityFx.endCast();
        }
    }

    /** Damage every new living entity inside the slash's reach, each only once. */
    private void hitScan() {
        // The box grows 1.2 horizontally and 1.3 vertically on each side.
        AABB box = getBoundingBox().inflate(1.2, CUT_HEIGHT * 0.5, 1.2);
        for (Entity e : level().getEntities(this, box, this::canHit)) {
            // add() returns false for an id already hit, which skips repeat damage.
            if (!alreadyHit.add(e.getId())) continue;
            DamageSource src = damageSources().indirectMagic(this, getOwner());
            e.hurt(src, damage);
            level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 0.7f, 1.4f);
        }
    }

    private boolean canHit(Entity e) {
        if (e == getOwner()) return false;
        if (!(e instanceof LivingEntity)) return false;
        return e.isAlive() && !e.isSpectator();
    }

}
