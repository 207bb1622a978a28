package com.calvetra.craftfall.market;

/**
 * All Market money math in one place. Fees and taxes are rounded up.
 *
 * <pre>
 * price >= 100  -> 2.5%
 * price >= 10   -> 2%
 * price <  10   -> 1%
 * collection    -> 1% (price > 1)
 * </pre>
 */
public final class MarketTax {

    public static final long MIN_PRICE = 1;
    public static final long MAX_PRICE = 1_000_000_000L;

    /** Upfront fee, taken from the seller's wallet at listing time. */
    public static long listingFee(long price) {
        long perMille;
        // Any positive price costs at least 1 shard. For example, price 9 pays 1, price 10 pays 1,
        // price 100 pays 3 (2.5 rounded up), and price 1000 pays 25.
        if (price < 10) perMille = 10; // 1%
        else if (price < 100) perMille = 20; // 2%
        else perMille = 25; // 2.5%
        return ceilPerMille(price, perMille);
    }

    /** Tax on collection: 1% on price > 1, else 0 (a 1-shard payout is tax-free). */
    public static long collectionTax(long price) {
        // A price of 2 is taxed 1 shard, so it pays out 1.
        return price > 1 ? ceilPerMille(price, 10) : 0;
    }

    /** What actually lands in the seller's balance: max(0, price - tax). */
    public static long proceeds(long price) {
        return Math.max(0, price - collectionTax(price));
    }

    private static long ceilPerMille(long price, long perMille) {
        if (price <= 0) return 0;
        // Even at MAX_PRICE times 25, the product is 2.5e10, which fits in a long.
        return (price * perMille + 999) / 1000;
    }

    private MarketTax() {}
}
