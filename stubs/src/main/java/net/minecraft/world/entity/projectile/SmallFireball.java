// Stand-in for Minecraft: the blaze's small fireball: accelerates along its heading, burns and hurts what it hits; not the real game.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Projectile {
    private static final double ACCELERATION = 0.1;
    private static final int MAX_LIFE = 200;
    private int life;

    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        this(EntityType.SMALL_FIREBALL, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getY(), owner.getZ());
        setDeltaMovement(movement.normalize().scale(ACCELERATION));
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        Vec3 m = getDeltaMovement();
        if (m.lengthSqr() > 0) setDeltaMovement(m.add(m.normalize().scale(ACCELERATION)));
        flyAndHit(0, 0.95);
        if (!isRemoved() && ++life > MAX_LIFE) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        target.igniteForSeconds(5f);
        target.hurt(damageSources().source(DamageTypes.FIREBALL, this, owner != null ? owner : this), 5f);
        discard();
    }

    /**
     * Only discards; vanilla's small fireball also lights fire in the empty block beside the hit
     * face when its owner is not a mob or mob griefing is on.
     */
    @Override
    protected void onHitBlock(BlockHitResult result) { discard(); }
}
