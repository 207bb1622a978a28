package com.calvetra.craftfall.merchant;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** One thing the wandering merchant will trade: a cash and material cost, {@link #item()} out. */
public record MerchantOffer(Supplier<Item> item, int count, long cashCost, List<Cost> materials, Tier tier) {

    /**
     * ENDGAME drives the separate roll chance and the purchase broadcast; EARLY and MID are pooled
     * alike.
     */
    public enum Tier { EARLY, MID, ENDGAME }

    /** A material line in the price. */
    public record Cost(Supplier<Item> item, int count) {}

    public static Cost cost(Supplier<Item> item, int count) { return new Cost(item, count); }

    /**
     * Always yields a count of 1.
     */
    public static MerchantOffer of(Supplier<Item> item, long cash, Tier tier, Cost... costs) {
        return new MerchantOffer(item, 1, cash, List.of(costs), tier);
    }
}
