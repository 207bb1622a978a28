package com.calvetra.craftfall.milestone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mutable per-player milestone state: named counters, unlocked moves and pathways, the selected
 * move and the blessed/seeded flags.
 */
public class MilestoneData {

    /**
     * Missing fields decode to defaults: empty counters, moves and pathways, "OMNI" selected, both
     * flags false. The getters copy the sets into lists because the codec stores lists.
     */
    public static final Codec<MilestoneData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("counters", Map.of())
                    .forGetter(d -> d.counters),
            Codec.STRING.listOf().optionalFieldOf("moves", List.of()).forGetter(d -> new ArrayList<>(d.moves)),
            Codec.STRING.optionalFieldOf("selected", "OMNI").forGetter(d -> d.selected),
            Codec.STRING.listOf().optionalFieldOf("pathways", List.of()).forGetter(d -> new ArrayList<>(d.pathways)),
            Codec.BOOL.optionalFieldOf("blessed", false).forGetter(d -> d.blessed),
            Codec.BOOL.optionalFieldOf("seeded", false).forGetter(d -> d.seeded)
    ).apply(i, (c, m, s, p, b, sd) -> new MilestoneData(c, m, s, p, b, sd)));

    private final Map<String, Long> counters = new LinkedHashMap<>();
    /**
     * Linked sets keep unlock order through save and load. Duplicate ids in a decoded list
     * collapse to one entry.
     */
    private final Set<String> moves = new LinkedHashSet<>();
    private String selected = "OMNI";
    private final Set<String> pathways = new LinkedHashSet<>();
    private boolean blessed;
    private boolean seeded;

    public MilestoneData() {}

    public MilestoneData(Map<String, Long> counters, List<String> moves, String selected, List<String> pathways,
                          boolean blessed, boolean seeded) {
        this.counters.putAll(counters);
        this.moves.addAll(moves);
        // A null or empty selection falls back to "OMNI", which hasMove always reports as
        // available.
        this.selected = selected == null || selected.isEmpty() ? "OMNI" : selected;
        this.pathways.addAll(pathways);
        this.blessed = blessed;
        this.seeded = seeded;
    }

    public long get(String key) {
        return counters.getOrDefault(key, 0L);
    }

    /** Adds {@code by} to a counter, saturating at {@link Long#MAX_VALUE}. Non-positive amounts are ignored. */
    public void add(String key, long by) {
        if (by <= 0) return;
        // With a positive amount, a sum below the old value can only mean the long wrapped.
        // Example: MAX_VALUE - 1 plus 5 wraps negative and is clamped to MAX_VALUE.
        counters.merge(key, by, (a, b) -> { long s = a + b; return s < a ? Long.MAX_VALUE : s; });
    }

    /** Raises a counter to {@code value} if that is higher than its current value. */
    public void raise(String key, long value) {
        // Never lowers a counter. A missing key reads as 0, so a value of 0 or less never creates
        // an entry.
        if (value > get(key)) counters.put(key, value);
    }

    public boolean hasMove(String id) {
        // OMNI is always available.
        return "OMNI".equals(id) || moves.contains(id);
    }

    /** @return true if {@code id} was newly unlocked. */
    public boolean unlockMove(String id) {
        return moves.add(id);
    }

    public String selected() {
        return selected;
    }

    public void select(String id) {
        this.selected = id;
    }

    public boolean hasPathway(String id) {
        return pathways.contains(id);
    }

    /** @return true if {@code id} was newly unlocked. */
    public boolean unlockPathway(String id) {
        return pathways.add(id);
    }

    public boolean blessed() {
        return blessed;
    }

    public void setBlessed(boolean blessed) {
        this.blessed = blessed;
    }

    public boolean seeded() {
        return seeded;
    }

    public void setSeeded(boolean seeded) {
        this.seeded = seeded;
    }
}
