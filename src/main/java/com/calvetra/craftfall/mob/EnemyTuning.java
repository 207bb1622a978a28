package com.calvetra.craftfall.mob;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

/**
 * Enemy motion handling. Every non-minion {@link Enemy} gets a flat, capped
 * movement-speed multiplier, full knockback resistance, ignores knockback, and
 * is briefly slowed when damaged.
 */
public class EnemyTuning {

    /**
     * A zombie's 0.23 base becomes about 0.244. The 0.32 cap keeps faster mobs bounded.
     */
    private static final double SPEED_MULTIPLIER = 1.06;
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("craftfall", "enemy_speed");
    private static final int STAGGER_TICKS = 12;            // mild chip stagger

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Enemy is the vanilla marker interface for hostile mobs.
        if (!(mob instanceof Enemy)) return;
        // Minions keep their own speed and knockback settings.
        if (MinionSystem.isMinion(mob)) return;

        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(SPEED_ID) == null) {
            // Mild speed-up, capped at 0.32; transient, so it is never saved and never compounds.
            speed.addTransientModifier(new AttributeModifier(SPEED_ID,
                    Math.min(0.32, speed.getBaseValue() * SPEED_MULTIPLIER) - speed.getBaseValue(),
                    AttributeModifier.Operation.ADD_VALUE));
        }
        // Full knockback resistance.
        AttributeInstance kb = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) kb.setBaseValue(1.0);
    }

    @SubscribeEvent
    public void onKnockback(LivingKnockBackEvent event) {
        LivingEntity entity = event.getEntity();
        // Cancelling the event stops the push regardless of knockback resistance, including
        // non-Mob enemies that onJoin skips.
        if (!(entity instanceof Enemy) || MinionSystem.isMinion(entity)) return;
        // Regular enemies take no knockback.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof Enemy) || MinionSystem.isMinion(victim)) return;
        // Brief slowness as a hit stagger.
        if (victim.level().isClientSide()) return;
        // Amplifier 1 is Slowness II for 12 ticks (0.6 s), with no particles or icon. Each hit
        // restarts it.
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                STAGGER_TICKS, 1, false, false, false));
    }
}
