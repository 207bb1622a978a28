// Stand-in for Minecraft: the factory of damage sources a level hands out; not the real game.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * Takes no registry access, unlike Minecraft's DamageSources, which is built from a RegistryAccess
 * and resolves each damage type key through the damage type registry.
 */
public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource magic = new DamageSource(DamageTypes.MAGIC);
    private final DamageSource hotFloor = new DamageSource(DamageTypes.HOT_FLOOR);
    private final DamageSource fall = new DamageSource(DamageTypes.FALL);

    public DamageSources() {}

    public DamageSource source(ResourceKey<DamageType> type) { return new DamageSource(type); }
    public DamageSource source(ResourceKey<DamageType> type, Entity entity) { return new DamageSource(type, entity); }
    public DamageSource source(ResourceKey<DamageType> type, Entity direct, Entity causing) { return new DamageSource(type, direct, causing); }

    public DamageSource generic() { return generic; }
    public DamageSource magic() { return magic; }
    public DamageSource hotFloor() { return hotFloor; }
    public DamageSource fall() { return fall; }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource thrown(Entity thrown, Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
}
