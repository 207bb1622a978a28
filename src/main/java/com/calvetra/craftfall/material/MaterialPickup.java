/*
 * Runs on server-side item pickups. A material stack goes straight into the player's bank, the
 * client is resynced, and the item entity is removed instead of entering the inventory.
 */
package com.calvetra.craftfall.material;

import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class MaterialPickup {

    @SubscribeEvent
    public void onPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemEntity entity = event.getItemEntity();
        ItemStack stack = entity.getItem();
        // Leaves non-materials, items still under pickup delay, and items reserved for another
        // player to normal pickup.
        if (!CFMaterials.isMaterial(stack) || entity.hasPickUpDelay()
                || (entity.getTarget() != null && !entity.getTarget().equals(player.getUUID()))) {
            return;
        }
        MaterialBank.add(player, stack.getItem(), stack.getCount());
        // Syncs right after banking, so the client sees the new count.
        StatSystem.syncMaterials(player);
        entity.discard();
        // Blocks normal pickup, so the now-discarded entity is not added to the inventory as well.
        event.setCanPickup(TriState.FALSE);
    }
}
