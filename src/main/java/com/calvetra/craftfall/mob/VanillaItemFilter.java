/*
 * Keeps items from outside the craftfall namespace out of play on the server. It blocks them from
 * entering the world as item entities and destroys them when a non-creative player tries to pick
 * them up. It also wipes them from the inventory at login and then checks one inventory slot per
 * tick. Every handler relies on isForeign for the decision.
 */
package com.calvetra.craftfall.mob;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class VanillaItemFilter {

    /**
     * An empty stack is never foreign, so empty slots are left alone. An item with no registry key
     * counts as foreign.
     */
    public static boolean isForeign(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null || !id.getNamespace().equals("craftfall");
    }

    @SubscribeEvent
    public void onSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof ItemEntity item && isForeign(item.getItem())) {
            // This runs for every server-side item entity, whatever player dropped it, so creative
            // players' drops are blocked too.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.isCreative()) return;
        if (isForeign(event.getItemEntity().getItem())) {
            // The entity is discarded as well as refused, so it does not stay on the ground to be
            // retried every tick.
            event.getItemEntity().discard();
            event.setCanPickup(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative()) return;

        int cleared = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (isForeign(s)) {
                // Items are counted, not stacks: a stack of 64 and a stack of 3 report 67.
                cleared += s.getCount();
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        if (cleared > 0) {
            inv.setChanged();
            player.sendSystemMessage(
                    Component.literal("Cleared " + cleared + " item" + (cleared == 1 ? "" : "s")
                            + " that do not belong to Craftfall.").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative()) return;
        Inventory inv = player.getInventory();

        // The modulo walks through the inventory one slot per tick. With 40 slots, tick 85 checks
        // slot 5, so a full pass takes 40 ticks.
        int slot = player.tickCount % inv.getContainerSize();
        ItemStack s = inv.getItem(slot);
        if (isForeign(s)) {
            inv.setItem(slot, ItemStack.EMPTY);
            inv.setChanged();
        }
    }
}
