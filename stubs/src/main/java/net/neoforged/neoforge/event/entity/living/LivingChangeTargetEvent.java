// Stand-in for NeoForge: posted when a mob picks a new target; cancel to keep the old one; not the real game.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingTargetType targetType;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newAboutToBeSetTarget, LivingTargetType targetType) {
        super(entity);
        this.newTarget = newAboutToBeSetTarget;
        this.targetType = targetType;
    }

    public LivingTargetType getTargetType() {
        return targetType;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public void setNewAboutToBeSetTarget(LivingEntity target) {
        this.newTarget = target;
    }

    /** Which targeting system chose the target: the mob's target goals or its brain behaviours. */
    public enum LivingTargetType {
        MOB_TARGET, BEHAVIOR_TARGET
    }
}
