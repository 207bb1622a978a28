package com.calvetra.craftfall.entity;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A target to practise on. It takes hits through the normal damage path, so every damage
 * listener sees them, but StatSystem soaks each hit to zero after recording it here: the dummy
 * never dies. It has no AI, never moves and never strikes back.
 */
public class TrainingDummy extends LivingEntity {

    /** Hits taken and the damage they carried, before the soak. */
    private int hits;
    private float totalDamage;

    public TrainingDummy(EntityType<? extends TrainingDummy> type, Level level) {
        super(type, level);
    }

    /**
     * Health is never spent, because every hit is soaked to zero. Full knockback resistance keeps
     * it standing where it was placed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Called by StatSystem with the final figure of a hit, just before it is soaked. */
    public void recordHit(float amount) {
        hits++;
        totalDamage += amount;
    }

    /** Hits taken since the dummy was placed. */
    public int hits() {
        return hits;
    }

    /** The damage those hits carried, before the soak. */
    public float totalDamage() {
        return totalDamage;
    }

    @Override public boolean isPushable() { return false; }

    // A dummy carries no equipment.
    @Override
    public Iterable<ItemStack> getArmorSlots() {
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
}
