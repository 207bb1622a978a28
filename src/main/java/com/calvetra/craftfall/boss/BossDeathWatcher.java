package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.biome.BiomeEventManager;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Tells a plate's event manager when its biome event boss dies, so the boss controller is
 * marked killed and the event can close out.
 */
public class BossDeathWatcher {

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        if (!dead.getTags().contains(BiomeEventManager.BOSS_TAG)) return;
        // The manager of the plate the boss died on; it ignores a boss that is not its own.
        CraftfallHooks.at(dead.getX()).onBossKilled(dead.getUUID());
    }
}
