package com.calvetra.craftfall.parry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Marks entities as parry-gated: outside a parry stun, hits on them deal only 2% of
 * their damage. Anything tagged `craftfall_parry_gated` counts.
 */
public class ParryTarget {

    /**
     * Entity tags are saved with the entity, so the gate outlives a restart, while poise and stun
     * state do not.
     */
    private static final String TAG = "craftfall_parry_gated";

    public static void mark(LivingEntity entity) {
        entity.addTag(TAG);
    }

    /** Removes the parry-gated tag. */
    public static void unmark(LivingEntity entity) {
        entity.removeTag(TAG);
    }

    public static boolean isParryable(LivingEntity entity) {
        return entity.getTags().contains(TAG);
    }

    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (!isParryable(victim)) {
            return;
        }
        // No server means a client-side level, where damage is left alone.
        if (victim.level().getServer() == null) {
            return;
        }
        // During a parry stun the mob takes full damage.
        int now = victim.level().getServer().getTickCount();
        if (ParrySystem.isStunned(victim, now)) {
            return;
        }
        // Everything else is reduced to 2%.
        event.getContainer().setNewDamage(event.getContainer().getNewDamage() * 0.02f);
        // Only about one gated hit in six plays the block sound.
        if (victim.level() instanceof ServerLevel level && level.random.nextInt(6) == 0) {
            level.playSound(null, victim.blockPosition(),
                    net.minecraft.sounds.SoundEvents.SHIELD_BLOCK,
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.5f, 1.2f);
        }
    }
}
