package com.calvetra.craftfall.craft;

import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.network.RecipeUnlockSyncPayload;
import com.calvetra.craftfall.registry.CFAttachments;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Tracks each player's recipe discoveries and syncs them to the client. */
public final class RecipeUnlockService {

    public static RecipeUnlockData of(ServerPlayer player) {
        return player.getData(CFAttachments.RECIPE_UNLOCKS);
    }

    /** Is recipe {@code index} on your tree right now? */
    public static boolean visible(ServerPlayer player, int index) {
        // Decided by the shared rules in RecipeUnlocks against this player's stored discoveries.
        return RecipeUnlocks.visible(index, of(player).discovered);
    }

    /** Note an item you now have. Only outputs of gated recipes are remembered. */
    public static void discover(ServerPlayer player, ItemStack stack) {
        // Null or empty stacks are ignored.
        if (stack == null || stack.isEmpty()) return;
        var key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return;
        String id = key.toString();
        // Only outputs of gated recipes are stored, so ordinary items never enter the set.
        if (RecipeUnlocks.isGatedOutput(id)) of(player).discovered.add(id);
    }

    /** Scan the inventory and bag for discoveries, then sync. */
    public static void refresh(ServerPlayer player) {
        var inv = player.getInventory();
        // Scans inventory and bag only. Material bank contents are not scanned.
        for (int i = 0; i < inv.getContainerSize(); i++) discover(player, inv.getItem(i));
        for (ItemStack s : BagService.of(player).items()) discover(player, s);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        // The client receives a copy of the whole set as a list.
        PacketDistributor.sendToPlayer(player,
                new RecipeUnlockSyncPayload(new ArrayList<>(of(player).discovered)));
    }

    private RecipeUnlockService() {}
}
