package com.calvetra.craftfall.abyss;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-player Abyss record board: the fastest run of each five-level tier, plus the
 * deepest floor reached.
 *
 * <p>A time is stored in game ticks.
 */
public class AbyssRecords {

    /**
     * Missing fields load as an empty board and deepest 0.
     */
    public static final Codec<AbyssRecords> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("best", Map.of()).forGetter(d -> d.best),
            Codec.INT.optionalFieldOf("deepest", 0).forGetter(d -> d.deepest)
    ).apply(inst, AbyssRecords::new));

    /** Tier index to the fastest time through it, in ticks. */
    private final Map<String, Long> best = new HashMap<>();
    private int deepest;

    public AbyssRecords() {}

    public AbyssRecords(Map<String, Long> best, int deepest) {
        this.best.putAll(best);
        this.deepest = deepest;
    }

    /** The tier a level belongs to. Levels 1-5 are tier 1, 6-10 tier 2. */
    public static int groupOf(int levelNumber) {
        // Level 11 is tier 3; level 0 or below falls into tier 1.
        return Math.max(1, (levelNumber - 1) / 5 + 1);
    }

    public static String groupLabel(int group) {
        // Tier 3 reads "11-15".
        return ((group - 1) * 5 + 1) + "-" + group * 5;
    }

    /** Fastest run of this tier in ticks, or zero when there is none yet. */
    public long bestFor(int group) { return best.getOrDefault(String.valueOf(group), 0L); }

    /**
     * Records a run if it beats the stored one. Returns whether it did.
     *
     * <p>Strict {@code <}: a tie is not a record.
     */
    public boolean submit(int group, long ticks) {
        // Zero is how "no record" is stored, so it and negatives are refused.
        if (ticks <= 0) return false;
        long current = bestFor(group);
        // A stored zero means empty, so any positive time is taken.
        if (current != 0 && ticks >= current) return false;
        best.put(String.valueOf(group), ticks);
        return true;
    }

    public int deepest() { return deepest; }

    /** Marks a floor as reached. Monotonic - the deepest value never goes down. */
    public void reachedFloor(int levelNumber) {
        if (levelNumber > deepest) deepest = levelNumber;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Long> all() { return best; }

    /** Formats ticks as M:SS.t. */
    public static String format(long ticks) {
        if (ticks <= 0) return "--:--";
        // 1234 ticks are 617 tenths, printed as 1:01.7.
        long totalTenths = ticks / 2L; // 20 ticks a second, so 2 ticks to a tenth
        long minutes = totalTenths / 600L;
        long seconds = (totalTenths / 10L) % 60L;
        long tenths = totalTenths % 10L;
        return String.format("%d:%02d.%d", minutes, seconds, tenths);
    }
}
