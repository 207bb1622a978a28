/*
 * Totals how many of one item the local player can draw on for a cost, from three client-side
 * sources: the synced stored-materials map (only for items CFMaterials treats as materials), every
 * slot of the player inventory, and the synced bag snapshot. Summing in a long and clamping to
 * Integer.MAX_VALUE at the end keeps large stored amounts from overflowing the int result.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.accessory.AccessorySlots;
import com.calvetra.craftfall.material.CFMaterials;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Client-side item count for resource costs: stored materials, inventory and bag items together. */
public class MaterialClient {
    public static int count(LocalPlayer player, Item item) {
        long total = 0;
        if (CFMaterials.isMaterial(item)) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Keyed by the item's registry id string; a missing entry counts as 0.
            if (id != null) total += CFHudState.materials.getOrDefault(id.toString(), 0L);
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() == item) total += s.getCount();
        }
        // Bag snapshot: state 0 always counts, state 2 only for accessory slot items.
        List<ItemStack> rows = CFHudState.bagItems;
        List<Integer> states = CFHudState.bagStates;
        // bagItems and bagStates are parallel lists; only positions present in both are counted.
        for (int i = 0; i < rows.size() && i < states.size(); i++) {
            ItemStack s = rows.get(i);
            if (s.getItem() != item) continue;
            int state = states.get(i);
            boolean inBag = state == 0 || (state == 2
                    && AccessorySlots.isSlotItem(s));
            if (inBag) total += s.getCount();
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }
}
