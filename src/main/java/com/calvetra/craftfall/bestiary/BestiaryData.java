package com.calvetra.craftfall.bestiary;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-player "Bestiary": the creatures you've met and how many you've put
 * down, counted by a stable id.
 */
public class BestiaryData {

    /**
     * kills is optional as well. Decoded maps reach the constructor, which copies them.
     */
    public static final Codec<BestiaryData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("kills", Map.of()).forGetter(d -> d.kills),
            // Defaults to empty when the key is missing from the save.
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("claimed", Map.of()).forGetter(d -> d.claimed)
    ).apply(i, BestiaryData::new));

    /** Id → the level you have claimed. */
    private final Map<String, Integer> claimed = new LinkedHashMap<>();

    /** The level you have claimed for an id (0 = none). */
    public int claimedOf(String id) { return claimed.getOrDefault(id, 0); }
    /**
     * Stores the tier as given, with no range check. It does not mark the id as discovered.
     */
    public void setClaimed(String id, int tier) { claimed.put(id, tier); }
    /**
     * A HashMap copy, so order is not kept and edits do not write back.
     */
    public Map<String, Integer> claimed() { return new HashMap<>(claimed); }

    private final Map<String, Integer> kills = new LinkedHashMap<>();

    public BestiaryData() {}
    public BestiaryData(Map<String, Integer> kills, Map<String, Integer> claimed) {
        // Copied into the mutable fields, since the codec's default Map.of() cannot be modified.
        this.kills.putAll(kills);
        this.claimed.putAll(claimed);
    }

    public Map<String, Integer> kills() { return new HashMap<>(kills); }

    public int killsOf(String id) { return kills.getOrDefault(id, 0); }
    /**
     * Discovered means at least one recorded kill. A claimed level alone does not count.
     */
    public boolean discovered(String id) { return kills.containsKey(id); }

    /** Records a kill; returns true the first time this creature is met. */
    public boolean record(String id) {
        // On the first call containsKey is false, so this returns true and the count becomes 1.
        // Integer::sum wraps past Integer.MAX_VALUE.
        boolean first = !kills.containsKey(id);
        kills.merge(id, 1, Integer::sum);
        return first;
    }

    public int discoveredCount() { return kills.size(); }

    /**
     * Drop corrupt kill ids: empty ones, ones starting with '_', and ones
     * made only of underscores and digits. Returns how many were removed.
     */
    public int purgeCorrupt() {
        int before = kills.size();
        // idOf never yields a leading underscore, so ids like these did not come from it.
        // "_zombie", "12", "_3_" and "" are removed, while "zombie_2" stays. Only kills is purged;
        // claimed keeps its entries.
        kills.keySet().removeIf(id -> id.isEmpty() || id.startsWith("_")
                || id.chars().allMatch(c -> c == '_' || Character.isDigit(c)));
        return before - kills.size();
    }
}
