// Stand-in for Minecraft: default attribute suppliers per entity type (vanilla table plus those the mod puts via EntityAttributeCreationEvent); not the real game.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /** Filled by the host when it posts EntityAttributeCreationEvent with this map. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> CUSTOM = new HashMap<>();
    private static Map<EntityType<?>, AttributeSupplier> vanilla;

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = CUSTOM.get(type);
        if (s == null) s = vanilla().get(type);
        // A type with no entry falls back to the plain living-entity attributes here; the game's
        // DefaultAttributes.getSupplier returns null for it.
        return s != null ? s : LivingEntity.createLivingAttributes().build();
    }


    private static synchronized Map<EntityType<?>, AttributeSupplier> vanilla() {
        if (vanilla != null) return vanilla;
        Map<EntityType<?>, AttributeSupplier> m = new HashMap<>();
        m.put(EntityType.PLAYER, Player.createAttributes().build());
        // health, speed, attack damage, armor, follow range, knockback resistance (vanilla values)
        mob(m, 20, 0.23, 3, 2, 35, 0, EntityType.ZOMBIE, EntityType.HUSK, EntityType.DROWNED, EntityType.ZOMBIE_VILLAGER);
        mob(m, 20, 0.23, 5, 2, 35, 0, EntityType.ZOMBIFIED_PIGLIN);
        mob(m, 20, 0.25, 2, 0, 16, 0, EntityType.SKELETON, EntityType.STRAY, EntityType.WITHER_SKELETON, EntityType.CREEPER);
        mob(m, 16, 0.3, 2, 0, 16, 0, EntityType.SPIDER);
        mob(m, 12, 0.3, 2, 0, 16, 0, EntityType.CAVE_SPIDER);
        mob(m, 40, 0.3, 7, 0, 64, 0, EntityType.ENDERMAN);
        mob(m, 20, 0.23, 6, 0, 48, 0, EntityType.BLAZE);
        mob(m, 16, 0.2, 6, 0, 16, 0, EntityType.MAGMA_CUBE);
        mob(m, 16, 0.2, 4, 0, 16, 0, EntityType.SLIME);
        mob(m, 24, 0.5, 2, 0, 12, 0, EntityType.EVOKER);
        mob(m, 24, 0.35, 5, 0, 12, 0, EntityType.VINDICATOR);
        mob(m, 24, 0.35, 5, 0, 32, 0, EntityType.PILLAGER);
        mob(m, 100, 0.3, 12, 0, 32, 0.75, EntityType.RAVAGER);
        mob(m, 14, 0.7, 4, 0, 16, 0, EntityType.VEX);
        mob(m, 26, 0.25, 2, 0, 16, 0, EntityType.WITCH);
        mob(m, 20, 0.7, 6, 0, 16, 0, EntityType.PHANTOM);
        mob(m, 10, 0.7, 2, 0, 100, 0, EntityType.GHAST);
        mob(m, 30, 0.7, 2, 0, 16, 0, EntityType.SHULKER);
        mob(m, 8, 0.25, 1, 0, 16, 0, EntityType.SILVERFISH);
        mob(m, 8, 0.25, 2, 0, 16, 0, EntityType.ENDERMITE);
        mob(m, 30, 0.5, 6, 0, 16, 0, EntityType.GUARDIAN);
        mob(m, 80, 0.3, 8, 0, 16, 0, EntityType.ELDER_GUARDIAN);
        mob(m, 500, 0.3, 30, 0, 16, 1, EntityType.WARDEN);
        mob(m, 100, 0.25, 15, 0, 16, 1, EntityType.IRON_GOLEM);
        mob(m, 30, 0.25, 6, 0, 20, 0, EntityType.POLAR_BEAR);
        mob(m, 40, 0.3, 6, 0, 16, 0.6, EntityType.HOGLIN);
        mob(m, 50, 0.35, 7, 0, 16, 0, EntityType.PIGLIN_BRUTE);
        mob(m, 20, 0.5, 2, 0, 48, 0, EntityType.VILLAGER);
        vanilla = m;
        return m;
    }

    /**
     * Each type gets only these six values over createMobAttributes; attributes the game also
     * sets, such as attack knockback for ravager and hoglin, are absent.
     */
    private static void mob(Map<EntityType<?>, AttributeSupplier> m, double health, double speed, double damage, double armor,
                            double follow, double knockback, EntityType<?>... types) {
        AttributeSupplier s = Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ATTACK_DAMAGE, damage).add(Attributes.ARMOR, armor).add(Attributes.FOLLOW_RANGE, follow)
                .add(Attributes.KNOCKBACK_RESISTANCE, knockback).build();
        for (EntityType<?> t : types) m.put(t, s);
    }
}
