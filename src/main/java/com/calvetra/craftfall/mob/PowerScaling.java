package com.calvetra.craftfall.mob;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** A per-mob power multiplier that scales the damage the mob deals,
 *  arrows included. */
public class PowerScaling {

    private static final String KEY = "craftfall_power";

    public static void set(LivingEntity entity, double multiplier) {
        // Clamped to at least 1, so set can only strengthen a mob, never weaken it.
        entity.getPersistentData().putDouble(KEY, Math.max(1.0, multiplier));
    }

    public static double of(LivingEntity entity) {
        double d = entity.getPersistentData().getDouble(KEY);
        // An unset key reads as 0 and means a power of 1.
        return d <= 0 ? 1.0 : d;
    }

    /** Arrows of non-player shooters deal at least 75% of the shooter's melee
     *  damage (3 if it has none); a higher base damage is kept. Power is applied on hit. */
    @SubscribeEvent
    public void onArrowSpawn(EntityJoinLevelEvent event) {
        // Only the server adjusts arrow damage.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof AbstractArrow arrow) {
            if (arrow.getOwner() instanceof LivingEntity shooter) {
                // Player arrows are left unchanged.
                if (shooter instanceof net.minecraft.world.entity.player.Player) return;
                var attack = shooter.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
                double melee = attack != null ? attack.getValue() : 3.0;
                // Example: melee 8 gives 8 × 0.75 = 6, unless the arrow's base damage is already
                // higher; onDamage then multiplies the hit by the shooter's power once.
                arrow.setBaseDamage(Math.max(arrow.getBaseDamage(), melee * 0.75));
            }
        }
    }

    /** Outgoing damage from an attacker with power above 1 is multiplied by that power. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onDamage(LivingDamageEvent.Pre event) {
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            double power = of(attacker);
            if (power <= 1.0) {
                return;
            }
            event.getContainer().setNewDamage((float) (event.getContainer().getNewDamage() * power));
        }
    }
}
