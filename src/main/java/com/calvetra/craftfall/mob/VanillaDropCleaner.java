package com.calvetra.craftfall.mob;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** Clears the item drops of every non-player entity and all experience drops. */
public class VanillaDropCleaner {

    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        // Players keep their drops, so their items still fall on death.
        if (event.getEntity() instanceof net.minecraft.world.entity.player.Player) {
            return;
        }
        // Everything a mob leaves behind gets erased; XP is handled below.
        event.getDrops().clear();
    }

    /** No entity drops experience. */
    @SubscribeEvent
    public void onXpDrop(net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent event) {
        // Experience is zeroed for every entity, players included, unlike item drops.
        event.setDroppedExperience(0);
    }
}
