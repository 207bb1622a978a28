/*
 * Implements a hostile pathfinding mob whose combat goals depend on its FoeRole. The role is held
 * as its ordinal in a synced byte and saved under cf_role. registerGoals installs only swimming
 * and targeting. The movement and attack goals are added later by buildGoals, on the server only,
 * either from setRole or from the first tick after goalsBuilt is cleared, as happens on load. Foes
 * treat each other as allies and refuse to attack one another; they never despawn, give no
 * experience, and report no equipment.
 */
package com.calvetra.craftfall.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A persistent Riven enemy whose goals follow its role's tactic. It never
 * despawns, gives no experience, and carries no equipment.
 */
public class RivenFoe extends PathfinderMob implements Enemy {
    /**
     * Ordinal of the FoeRole; the default 0 makes an unassigned foe a THRALL with WALKER goals.
     */
    private static final EntityDataAccessor<Byte> ROLE =
            SynchedEntityData.defineId(RivenFoe.class, EntityDataSerializers.BYTE);

    /**
     * Guards against adding the role goals twice; setRole and loading clear it so the goals are
     * rebuilt for the current role.
     */
    private boolean goalsBuilt = false;

    public RivenFoe(EntityType<? extends RivenFoe> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        // Zero experience is dropped on death.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Every role starts from these values; nothing in this class changes attributes by role.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 72.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.ARMOR, 2.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ROLE, (byte) 0);
    }

    public FoeRole getRole() {
        // The byte widens with its sign, so a stored value above 127 reads as negative and maps to
        // THRALL.
        return FoeRole.byId(entityData.get(ROLE));
    }

    public void setRole(FoeRole role) {
        entityData.set(ROLE, (byte) role.ordinal());
        // Goals depend on the role's tactic, so drop the old role's goals and rebuild them.
        if (goalsBuilt) {
            // Removes every goal except FloatGoal, including LookAtPlayerGoal, which buildGoals
            // re-adds. Target goals are left untouched.
            this.goalSelector.removeAllGoals(goal -> !(goal instanceof FloatGoal));
        }
        goalsBuilt = false;
        // On a client, buildGoals returns at once and goalsBuilt stays false.
        buildGoals();
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag requires the foe to see the player before targeting it.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private void buildGoals() {
        // Clients never hold these goals; only the server runs role AI.
        if (goalsBuilt || level().isClientSide()) {
            return;
        }
        goalsBuilt = true;
        FoeRole role = getRole();
        // Priority 6 ranks below every combat goal, so looking idly only happens when no higher
        // goal blocks it.
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 20.0f));
        switch (role.tactic) {
            // Lower numbers win. For example, a KITER's KeepAway at 1 can preempt its Cast at 2
            // when their flags conflict.
            case WALKER -> this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
            case LUNGER -> {
                this.goalSelector.addGoal(2, new RivenGoals.Lunge(this));
                // False means the melee goal gives up on a target it cannot see; DUELIST passes
                // true to keep chasing.
                this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15, false));
            }
            case CASTER -> this.goalSelector.addGoal(2, new RivenGoals.Cast(this, 10.0, 60));
            case KITER -> {
                this.goalSelector.addGoal(1, new RivenGoals.KeepAway(this, 9.0));
                this.goalSelector.addGoal(2, new RivenGoals.Cast(this, 16.0, 45));
            }
            case BLINKER -> this.goalSelector.addGoal(2, new RivenGoals.BlinkStrike(this));
            case DUELIST -> {
                this.goalSelector.addGoal(2, new RivenGoals.BlinkStrike(this));
                this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, true));
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Builds goals lazily on the first server tick for foes spawned without setRole and for
        // foes loaded from a save.
        if (!level().isClientSide() && !goalsBuilt) {
            buildGoals();
        }
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Together with isAlliedTo, this keeps foes from targeting or attacking one another.
        if (target instanceof RivenFoe) {
            return false;
        }
        return super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return other instanceof RivenFoe || super.isAlliedTo(other);
    }

    /** Persistent: never despawns. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    // Foes carry no equipment.
    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // An empty list, with EMPTY in every slot and setItemSlot ignoring writes, means nothing
        // can ever be equipped.
        return List.of();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {}

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The raw byte is written, so the ordinal rules in FoeRole apply to saves too.
        tag.putByte("cf_role", entityData.get(ROLE));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("cf_role")) {
            // Writes the byte directly rather than calling setRole; clearing goalsBuilt defers
            // building the goals to the next server tick.
            entityData.set(ROLE, tag.getByte("cf_role"));
            goalsBuilt = false;
        }
    }
}
