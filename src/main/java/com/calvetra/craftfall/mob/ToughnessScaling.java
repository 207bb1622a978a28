package com.calvetra.craftfall.mob;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** A divisor v makes an entity take 1/v of any incoming hit. */
public class ToughnessScaling {

    public static final double OVERWORLD_HP_BUFF = 12.0;
    public static final double PRE_HARDMODE_HP_BUFF = 1.7;
    /** Persistent-data key holding the divisor. */
    private static final String KEY = "craftfall_damage_divisor";

    public static void set(LivingEntity entity, double divisor) {
        // Clamped to at least 1, so a divisor can never increase incoming damage.
        entity.getPersistentData().putDouble(KEY, Math.max(1.0, divisor));
    }

    public static double divisorOf(LivingEntity entity) {
        double d = entity.getPersistentData().getDouble(KEY);
        // An unset key reads as 0 and means no reduction.
        return d <= 0 ? 1.0 : d;
    }

    /** Current health as seen through the divisor. */
    public static float effectiveHealth(LivingEntity entity) {
        // Example: 20 health with a divisor of 12 shows as 240.
        return (float) (entity.getHealth() * divisorOf(entity));
    }

    public static float effectiveMaxHealth(LivingEntity entity) {
        return (float) (entity.getMaxHealth() * divisorOf(entity));
    }

    /**
     * LOWEST priority divides the damage after the power multiplier and the minion override.
     * Example: 60 damage with a divisor of 12 becomes 5.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDamage(LivingDamageEvent.Pre event) {
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();
        double divisor = divisorOf(victim);
        if (divisor <= 1.0) {
            return;
        }
        float before = event.getContainer().getNewDamage();
        event.getContainer().setNewDamage((float) (before / divisor));

        // Dev diagnostic: every hit by a player tagged craftfall_dmgdebug logs
        // the divisor and the damage before and after.
        if (event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer dbg
                && dbg.getTags().contains("craftfall_dmgdebug")) {
            System.out.println("[Craftfall] Damage target " + victim.getName().getString()
                    + ": toughness divisor=" + divisor
                    + " " + before + " -> " + (before / divisor));
        }
    }
}
