/*
 * Connects Rush sessions to server events. Every tenth server tick it runs tick on each session
 * against the Rush level. It cancels mob drops and item entities inside the Rush dimension, so
 * rewards come only from session payouts. It also forfeits a player's session when they die there.
 */
package com.calvetra.craftfall.rush;

import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class RushTicker {

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // A pass every 10 ticks, so session delays counted in ticks resolve in steps of 10.
        if (event.getServer().getTickCount() % 10 != 0) return;

        ServerLevel rush = event.getServer().getLevel(CFWorld.RUSH);
        if (rush == null) return;

        for (RushSession session : RushSession.all()) {
            session.tick(event.getServer(), rush);
        }
    }

    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        if (!event.getEntity().level().dimension().equals(CFWorld.RUSH)) return;
        // Drops are cancelled so that items do not appear in the Rush.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onItemSpawn(EntityJoinLevelEvent event) {
        if (!event.getLevel().dimension().equals(CFWorld.RUSH)) return;
        // Cancels every item entity entering the Rush level, whatever its source.
        if (event.getEntity() instanceof ItemEntity) event.setCanceled(true);
    }

    /**
     * Highest priority lets the forfeit run before lower-priority listeners handle the death; the
     * death itself is not cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.level().dimension().equals(CFWorld.RUSH)) return;

        RushSession session = RushSession.of(player);
        if (session == null) return;

        session.forfeit(player.getServer(), "You fell in the Rush. Everything you had is lost.");
    }
}
