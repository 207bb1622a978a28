package com.calvetra.craftfall.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The Warden of Judgement, boss of the Judgement raid. JudgementBoss drives the fight; this
 * class holds the two things the fight needs from the entity itself: a health floor that keeps
 * an act from being skipped, and the mirage flag, synced so the client can draw mirages without
 * the crown and halo.
 */
public class WardenOfJudgement extends PathfinderMob implements Enemy {

    private static final EntityDataAccessor<Boolean> MIRAGE =
            SynchedEntityData.defineId(WardenOfJudgement.class, EntityDataSerializers.BOOLEAN);

    /** Health never drops below this; 0 means no floor. Not saved: the fight sets it every tick. */
    private float healthFloor;

    public WardenOfJudgement(EntityType<? extends WardenOfJudgement> type, Level level) {
        super(type, level);
    }

    /** The raid's own figures; JudgementBoss sets them again on every Warden it spawns. */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0)
                .add(Attributes.ATTACK_DAMAGE, 30.0)
                .add(Attributes.FOLLOW_RANGE, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.62)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MIRAGE, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 20.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean isMirage() {
        return entityData.get(MIRAGE);
    }

    public void setMirage(boolean mirage) {
        entityData.set(MIRAGE, mirage);
    }

    /** Sets the floor health cannot be pushed below; 0 or less clears it. */
    public void setHealthFloor(float floor) {
        healthFloor = Math.max(0f, floor);
    }

    @Override
    public void setHealth(float health) {
        // Every loss of health goes through here, so the floor holds against any source.
        if (healthFloor > 0f && health < healthFloor) health = healthFloor;
        super.setHealth(health);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("cf_mirage", isMirage());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setMirage(tag.getBoolean("cf_mirage"));
    }
}
