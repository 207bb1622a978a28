/*
 * Holds per-player alchemy state (brews in progress, discovered recipe keys and pinned keys) and
 * the codec that saves it. Each Active entry records a brew's name, icon, stat names with values,
 * and remaining and total counts; only remaining can change. The codec reads all three collections
 * back through the three-list constructor, and each list defaults to empty, so data without
 * "pinned" still loads. Both key sets are LinkedHashSets, keeping first-insertion order and
 * dropping duplicates.
 */
package com.calvetra.craftfall.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-player alchemy state: brews in flight, discovered recipes and pinned
 * recipes.
 */
public class AlchemyData {

    /** Brews that may be in flight at once. */
    public static final int MAX_ACTIVE = 5;

    /** Upper bound on remembered recipes. */
    public static final int MAX_DISCOVERED = 5000;

    /** A tracked brew and its progress. */
    public static final class Active {
        /**
         * All six fields are required, so a saved brew missing any of them fails to decode.
         */
        public static final Codec<Active> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(a -> a.name),
                Codec.STRING.fieldOf("icon").forGetter(a -> a.icon),
                Codec.STRING.listOf().fieldOf("stats").forGetter(a -> a.stats),
                Codec.DOUBLE.listOf().fieldOf("values").forGetter(a -> a.values),
                Codec.INT.fieldOf("remaining").forGetter(a -> a.remaining),
                Codec.INT.fieldOf("total").forGetter(a -> a.total))
                .apply(i, Active::new));

        public final String name;
        public final String icon;
        public final List<String> stats;
        public final List<Double> values;
        /**
         * The only mutable field; the rest are fixed when the brew is created.
         */
        public int remaining;
        public final int total;

        public Active(String name, String icon, List<String> stats, List<Double> values,
                      int remaining, int total) {
            this.name = name;
            this.icon = icon;
            // Unmodifiable copies, which reject null elements. Stats and values are two separate
            // lists, and nothing here checks that their lengths match.
            this.stats = List.copyOf(stats);
            this.values = List.copyOf(values);
            this.remaining = remaining;
            this.total = total;
        }
    }

    /**
     * Each getter hands the codec a copy, so encoding works on a snapshot of the live collections.
     */
    public static final Codec<AlchemyData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Active.CODEC.listOf().optionalFieldOf("active", List.of())
                    .forGetter(d -> List.copyOf(d.active)),
            Codec.STRING.listOf().optionalFieldOf("discovered", List.of())
                    .forGetter(d -> List.copyOf(d.discovered)),
            Codec.STRING.listOf().optionalFieldOf("pinned", List.of())
                    .forGetter(d -> List.copyOf(d.pinned)))
            .apply(i, (active, discovered, pinned) -> new AlchemyData(active, discovered, pinned)));

    /**
     * MAX_ACTIVE is not enforced by this class; adding entries is left to callers.
     */
    public final List<Active> active = new ArrayList<>();

    /** Recipe keys, in the order they were first brewed. */
    public final Set<String> discovered = new LinkedHashSet<>();

    /** Pinned recipe keys in pin order, capped at {@link #MAX_PINNED}. */
    public final Set<String> pinned = new java.util.LinkedHashSet<>();
    /**
     * Like MAX_ACTIVE and MAX_DISCOVERED, this limit is only a constant here, and callers have to
     * check it before adding.
     */
    public static final int MAX_PINNED = 64;

    public AlchemyData() {}

    public AlchemyData(List<Active> active, List<String> discovered) {
        // The two-list form starts with no pins.
        this(active, discovered, List.of());
    }

    public AlchemyData(List<Active> active, List<String> discovered, List<String> pinned) {
        // Duplicate keys in a saved list collapse into one entry at their first position in the
        // sets.
        this.active.addAll(active);
        this.discovered.addAll(discovered);
        this.pinned.addAll(pinned);
    }
}
