package com.calvetra.craftfall.combat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player-fired projectiles clear the target's immunity frames on the hit. Endermen
 * struck by a player's arrow don't teleport: they take damage scaled by the arrow's
 * speed directly, and the arrow is discarded.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "craftfall")
public final class ProjectileHits {

    @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onImpact(net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof net.minecraft.world.phys.EntityHitResult hit)) return;
        if (!(hit.getEntity() instanceof net.minecraft.world.entity.LivingEntity target)) return;
        if (!(event.getProjectile() instanceof net.minecraft.world.entity.projectile.Projectile proj)) return;
        // Only server-side projectiles owned by a player are handled. Mob-fired projectiles keep
        // vanilla behaviour.
        if (!(proj.getOwner() instanceof ServerPlayer owner) || proj.level().isClientSide()) return;
        // Cleared before the hit resolves, so a recent earlier hit cannot block this projectile's
        // damage.
        target.invulnerableTime = 0; // player projectiles ignore i-frames
        if (target instanceof net.minecraft.world.entity.monster.EnderMan
                && proj instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow
                && proj.level() instanceof ServerLevel slevel) {
            // Speed is floored at 0.1 and damage at 1. Example: base damage 2 at speed 3 deals 6.
            double speed = Math.max(0.1, arrow.getDeltaMovement().length());
            float dmg = (float) Math.max(1.0, arrow.getBaseDamage() * speed);
            target.hurt(slevel.damageSources().playerAttack(owner), dmg);
            arrow.discard();                // the arrow is consumed
            // Damage was already applied through hurt(). Cancelling stops the vanilla impact
            // handling.
            event.setCanceled(true);        // and no teleport follows
        }
    }

    private ProjectileHits() {}
}
