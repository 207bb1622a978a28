/*
 * Holds the merchant's fixed catalogue and picks a random set of catalogue indices for each visit.
 * roll splits the indices into endgame and everything else and shuffles both with the supplied
 * Random. It takes 3 to 6 of the ordinary entries, gives each endgame entry its own chance, then
 * shuffles the combined list. byIndex turns a stored index back into its offer, so the merchant
 * keeps and sends indices rather than the offers themselves.
 */
package com.calvetra.craftfall.merchant;

import com.calvetra.craftfall.registry.CFItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The merchant's full catalogue: cash + material prices, mixing early and
 * endgame. Each visit rolls a handful from {@link #CATALOGUE}.
 */
public class MerchantStock {

    /**
     * A list position is the index that is stored and sent as stock, so inserting or reordering
     * entries changes which offer an index names. There are currently 11 non-endgame entries and 4
     * endgame entries.
     */
    public static final List<MerchantOffer> CATALOGUE = List.of(
            MerchantOffer.of(CFItems.TIDECLEAVER::get,    900,    MerchantOffer.Tier.EARLY,
                    MerchantOffer.cost(CFItems.IRONVEIN_CHUNK::get, 8), MerchantOffer.cost(CFItems.SILK_GLAND::get, 4)),
            MerchantOffer.of(CFItems.EMBERGUARD::get,    1400,    MerchantOffer.Tier.MID,
                    MerchantOffer.cost(CFItems.EMBER_SHARD::get, 10), MerchantOffer.cost(CFItems.REFINED_PLATE::get, 5)),
            MerchantOffer.of(CFItems.WHISPER_BOW::get,    950,    MerchantOffer.Tier.EARLY,
                    MerchantOffer.cost(CFItems.SILK_GLAND::get, 8), MerchantOffer.cost(CFItems.BRITTLE_BONE::get, 6)),
            MerchantOffer.of(CFItems.THORNSHOT::get,     1500,    MerchantOffer.Tier.MID,
                    MerchantOffer.cost(CFItems.VERDANT_SEED::get, 8), MerchantOffer.cost(CFItems.VIRIDIS_CHUNK::get, 6)),
            MerchantOffer.of(CFItems.GRAVE_CHIME::get,    1000,   MerchantOffer.Tier.EARLY,
                    MerchantOffer.cost(CFItems.BRITTLE_BONE::get, 10), MerchantOffer.cost(CFItems.UNDEAD_ESSENCE::get, 1)),
            MerchantOffer.of(CFItems.HOLLOW_CENSER::get,  1600,   MerchantOffer.Tier.MID,
                    MerchantOffer.cost(CFItems.UNDEAD_ESSENCE::get, 3), MerchantOffer.cost(CFItems.REFINED_PLATE::get, 6)),
            MerchantOffer.of(CFItems.CINDER_FOCUS::get,    950   ,MerchantOffer.Tier.EARLY,
                    MerchantOffer.cost(CFItems.EMBER_SHARD::get, 8), MerchantOffer.cost(CFItems.IRON_CHUNK::get, 10)),
            MerchantOffer.of(CFItems.TIDE_PRISM::get,     1600,   MerchantOffer.Tier.MID,
                    MerchantOffer.cost(CFItems.MOONSHARD::get, 4), MerchantOffer.cost(CFItems.VEIL_ESSENCE::get, 4)),
            MerchantOffer.of(CFItems.VAGRANTS_COIN::get,  2200,   MerchantOffer.Tier.MID,
                    MerchantOffer.cost(CFItems.BOSS_CORE::get, 2)),
            MerchantOffer.of(CFItems.IRONHIDE_SEAL::get,  2600,   MerchantOffer.Tier.MID,
                    MerchantOffer.cost(CFItems.REFINED_PLATE::get, 10), MerchantOffer.cost(CFItems.BOSS_CORE::get, 1)),
            MerchantOffer.of(CFItems.LAST_BREATH::get,     4200,   MerchantOffer.Tier.MID,
                    MerchantOffer.cost(CFItems.ANGELIC_ESSENCE::get, 2), MerchantOffer.cost(CFItems.BOSS_CORE::get, 2)),
            // --- Endgame ---
            MerchantOffer.of(CFItems.END_OF_UNIVERSE::get, 180000, MerchantOffer.Tier.ENDGAME,
                    MerchantOffer.cost(CFItems.ANGELIC_ESSENCE::get, 12), MerchantOffer.cost(CFItems.MOONSTEEL::get, 20), MerchantOffer.cost(CFItems.BOSS_CORE::get, 15)),
            MerchantOffer.of(CFItems.AURORA_REQUIEM::get,  160000, MerchantOffer.Tier.ENDGAME,
                    MerchantOffer.cost(CFItems.ANGELIC_ESSENCE::get, 10), MerchantOffer.cost(CFItems.MOONSTEEL::get, 18), MerchantOffer.cost(CFItems.VEIL_ESSENCE::get, 20)),
            MerchantOffer.of(CFItems.CHOIRMASTER::get,     160000, MerchantOffer.Tier.ENDGAME,
                    MerchantOffer.cost(CFItems.ANGELIC_ESSENCE::get, 10), MerchantOffer.cost(CFItems.UNDEAD_ESSENCE::get, 25), MerchantOffer.cost(CFItems.BOSS_CORE::get, 12)),
            MerchantOffer.of(CFItems.THEORY_OF_CREATION::get, 200000, MerchantOffer.Tier.ENDGAME,
                    MerchantOffer.cost(CFItems.ANGELIC_ESSENCE::get, 14), MerchantOffer.cost(CFItems.MOONSTEEL::get, 22), MerchantOffer.cost(CFItems.BOSS_CORE::get, 18))
            );

    /** Roll one visit's stock: mostly early/mid, with endgame items rarer and gated to big costs. */
    public static List<Integer> roll(Random random) {
        // Despite the name, this collects both EARLY and MID entries, meaning every entry that is
        // not ENDGAME.
        List<Integer> early = new ArrayList<>();
        List<Integer> endgame = new ArrayList<>();
        for (int i = 0; i < CATALOGUE.size(); i++) {
            if (CATALOGUE.get(i).tier() == MerchantOffer.Tier.ENDGAME) endgame.add(i); else early.add(i);
        }
        // Both shuffles draw on the caller's Random, so the same seed always gives the same stock.
        java.util.Collections.shuffle(early, random);
        java.util.Collections.shuffle(endgame, random);

        // nextInt(4) yields 0 to 3, so 3 to 6 entries are taken, capped at the list size. For
        // example, a roll of 2 takes the first 5 of the 11 shuffled entries.
        int ordinary = Math.min(early.size(), 3 + random.nextInt(4));   // 3-6 common items
        // Copying the subList gives a list that can grow, because endgame indices are appended
        // below.
        List<Integer> stock = new ArrayList<>(early.subList(0, ordinary));

        // Each endgame item has a modest chance to appear that visit.
        for (int idx : endgame) {
            // Values 0 to 21 pass, a 22% chance per item, rolled independently. With 4 endgame
            // entries, about 37% of visits (0.78^4) offer none.
            if (random.nextInt(100) < 22) stock.add(idx);
        }

        // Without this shuffle, any endgame picks would always sit at the end of the stock.
        java.util.Collections.shuffle(stock, random);
        return stock;
    }

    public static MerchantOffer byIndex(int index) {
        // Out-of-range indices yield null, which getStock skips and buy treats as a no-op.
        if (index < 0 || index >= CATALOGUE.size()) return null;
        return CATALOGUE.get(index);
    }
}
