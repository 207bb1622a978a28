/*
 * Sells fixed batches of materials for prestige from a small stock that is rolled once per in-game
 * day and stored on the player's rebirth data. stockFor rerolls when the stored day differs from
 * the current day or the stored list is empty. It draws without replacement from the material
 * list, minus items whose registry path has one of the excluded late-game names. buy calls
 * stockFor first, so a purchase is checked against the current day's stock; it then charges
 * priceOf, deposits the batch and syncs materials.
 */
package com.calvetra.craftfall.rebirth;

import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

public class PrestigeShop {

    public static final int SLOTS = 6;
    public static final int BATCH = 64;

    /** Every material except the late-game ones. */
    private static List<Item> pool() {
        List<Item> out = new ArrayList<>(CFMaterials.all());
        out.removeIf(item -> {
            // An item with no registry key is kept in the pool rather than filtered out.
            java.util.Optional<String> full = BuiltInRegistries.ITEM.getKey(item) == null
                    ? java.util.Optional.empty()
                    : java.util.Optional.of(BuiltInRegistries.ITEM.getKey(item).getPath());
            if (full.isEmpty()) return false;
            String path = full.get();
            return path.startsWith("prismatic_") || path.startsWith("starfall_")
                    || path.startsWith("eternal_") || path.startsWith("godslayer_")
                    || path.equals("tear_of_the_gods");
        });
        return out;
    }

    /** Today's stock. It stays the same for one in-game day and then turns over. */
    public static List<Item> stockFor(ServerPlayer player) {
        RebirthData rb = RebirthService.dataOf(player);
        // One in-game day is 24000 ticks, so game time 50,000 gives day 2.
        long day = player.level().getGameTime() / 24000L;
        if (rb.stockDay() != day || rb.stock().isEmpty()) {
            List<Item> all = pool();
            List<String> ids = new ArrayList<>();
            // The seed depends only on the day, so any player rolled on the same day with the same
            // pool gets the same picks; day 2 gives seed 69.
            Random rng = new Random(day * 31L + 7L);
            for (int i = 0; i < SLOTS && !all.isEmpty(); i++) {
                // Removing each pick keeps the slots distinct; a pool smaller than SLOTS yields a
                // shorter stock.
                Item pick = all.remove(rng.nextInt(all.size()));
                ids.add(BuiltInRegistries.ITEM.getKey(pick).toString());
            }
            rb.setStock(ids);
            rb.setStockDay(day);
        }
        List<Item> items = new ArrayList<>();
        for (String id : rb.stock()) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            // Unparseable ids are skipped, so the returned list can be shorter than the stored one
            // and later slot indices shift down.
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item != null) items.add(item);
        }
        return items;
    }

    /** Price of one batch: 14 to 53 prestige, fixed per item by its id. */
    public static long priceOf(Item item) {
        String id = BuiltInRegistries.ITEM.getKey(item).getPath();
        // The remainder lies in -39..39, so abs gives 0..39 and the price 14..53; a remainder of
        // -7 prices a batch at 21.
        int spread = Math.abs(id.hashCode() % 40);
        return 14 + spread;
    }

    /** Spend the currency on a batch of whatever is in the given slot. */
    public static boolean buy(ServerPlayer player, int slot) {
        List<Item> stock = stockFor(player);
        // The slot is checked against the resolved list, not SLOTS.
        if (slot < 0 || slot >= stock.size()) return false;
        Item item = stock.get(slot);
        RebirthData rb = RebirthService.dataOf(player);
        // A failed spend leaves prestige untouched and nothing is deposited.
        if (!rb.spendPrestige(priceOf(item))) return false;

        MaterialBank.addExact(player, item, BATCH);
        StatSystem.syncMaterials(player);
        return true;
    }
}
