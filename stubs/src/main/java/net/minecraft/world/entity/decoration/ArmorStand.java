// Stand-in for Minecraft: the armor stand (the mod loads invisible marker stands as seats); not the real game.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker, invisible, noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public boolean isMarker() { return marker; }
    @Override public float getBbHeight() { return marker ? 0f : super.getBbHeight(); }
    @Override public float getBbWidth() { return marker ? 0f : super.getBbWidth(); }
    @Override public boolean hurt(DamageSource source, float amount) { return !marker && !isInvulnerable() && super.hurt(source, amount); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Saves only these three flags; the game's ArmorStand also saves pose, arms, small size
        // and disabled slots.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Marker", marker);
        tag.putBoolean("Invisible", invisible);
        tag.putBoolean("NoBasePlate", noBasePlate);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        marker = tag.getBoolean("Marker");
        invisible = tag.getBoolean("Invisible");
        noBasePlate = tag.getBoolean("NoBasePlate");
    }
}
