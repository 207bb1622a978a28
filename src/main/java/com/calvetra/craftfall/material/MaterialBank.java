/*
 * Keeps each player's material counts in a map inside the player's attached data, keyed by the
 * item's registry id string. add scales positive amounts by the player's luck and then calls
 * addExact, which shows a toast and sums the amount into the map. take removes an amount only when
 * enough is stored. deposit moves a whole material stack into the bank through add.
 */
package com.calvetra.craftfall.material;

import com.calvetra.craftfall.client.MaterialToast;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.LuckSystem;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MaterialBank {

    private static String key(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "" : id.toString();
    }

    public static long count(ServerPlayer player, Item item) {
        // Items with no entry read as 0.
        return player.getData(CFAttachments.PLAYER_DATA).getMaterials().getOrDefault(key(item), 0L);
    }

    /** Добавить с учётом удачи. */
    public static void add(ServerPlayer player, Item item, long amount) {
        if (amount > 0) {
            // If multiplier returns a fraction, the cast drops it before multiplying. For example,
            // 1.5 becomes 1, so 4 stays 4.
            amount *= (long) LuckSystem.multiplier(player, player.getRandom());
        }
        addExact(player, item, amount);
    }

    /** Добавить точно (без удачи). */
    public static void addExact(ServerPlayer player, Item item, long amount) {
        if (amount > 0) {
            // When reached through add, the toast shows the luck-scaled amount, not the raw pickup
            // count.
            MaterialToast.send(player, item, (int) amount);
        }
        if (amount <= 0) {
            return;
        }
        Map<String, Long> map = player.getData(CFAttachments.PLAYER_DATA).getMaterials();
        // Adds to the existing count, or creates the entry when none exists.
        map.merge(key(item), amount, Long::sum);
    }

    public static boolean take(ServerPlayer player, Item item, long amount) {
        // A zero or negative request succeeds and changes nothing.
        if (amount <= 0) {
            return true;
        }
        Map<String, Long> map = player.getData(CFAttachments.PLAYER_DATA).getMaterials();
        String key = key(item);
        long have = map.getOrDefault(key, 0L);
        // Not enough stored: the map is left untouched and false is returned.
        if (have < amount) {
            return false;
        }
        // With 5 stored, taking 3 leaves 2. Taking 5 removes the key, and count then falls back to
        // 0.
        if (have == amount) {
            map.remove(key);
        } else {
            map.put(key, have - amount);
        }
        return true;
    }

    /** Если стак — материал, забирает в банк и опустошает. */
    public static boolean deposit(ServerPlayer player, ItemStack stack) {
        if (!CFMaterials.isMaterial(stack)) {
            return false;
        }
        // Goes through add, so luck applies to deposits as well.
        add(player, stack.getItem(), stack.getCount());
        // Empties the caller's stack only after the amount has been credited.
        stack.setCount(0);
        return true;
    }
}
