/*
 * Defines a mob that stays where it is put, takes no damage and never despawns. The constructor
 * turns off gravity and damage and marks it persistent, and zero speed and follow range keep its
 * attributes inert. The overrides then remove goals, AI ticking, pushing, ray picking and
 * collision.
 */
package com.calvetra.craftfall.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * A stationary, persistent mob. It never moves, never blocks, and cannot be
 * struck — it is a landmark, not a target.
 */
public class LavaGolem extends Mob {
    public LavaGolem(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        setNoGravity(true);
        setInvulnerable(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        // The 200 health is only a registered attribute value, since hurt refuses every hit.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false reports that no damage landed, on top of the invulnerable flag set in
        // the constructor.
        return false;
    }

    @Override protected void registerGoals() {}
    @Override public void aiStep() {}
    @Override public boolean isPushable() { return false; }
    /**
     * Not pickable, so crosshair and ray targeting skip it and players cannot hit it or interact
     * with it.
     */
    @Override public boolean isPickable() { return false; }
    @Override protected void doPush(Entity entity) {}
    @Override public boolean canBeCollidedWith() { return false; }
}
