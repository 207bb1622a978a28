/*
 * Holds one player's upgrade levels in a mutable map. CODEC serialises it as a string-to-int map
 * under "levels", which defaults to empty when the field is absent. Writes clamp levels to zero or
 * above, and reads clamp again and return 0 for unknown ids.
 */
package com.calvetra.craftfall.plate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-player levels for the plate economy's {@link PlateUpgrades}, keyed by upgrade id.
 */
public class PlateUpgradeData {
    public static final Codec<PlateUpgradeData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("levels", Map.of())
                    .forGetter(d -> Map.copyOf(d.levels))
    ).apply(i, PlateUpgradeData::new));

    private final Map<String, Integer> levels = new HashMap<>();

    public PlateUpgradeData() {}

    public PlateUpgradeData(Map<String, Integer> levels) {
        this.levels.putAll(levels);
    }

    public int level(String id) {
        return Math.max(0, levels.getOrDefault(id, 0));
    }

    public void setLevel(String id, int level) {
        levels.put(id, Math.max(0, level));
    }
}
