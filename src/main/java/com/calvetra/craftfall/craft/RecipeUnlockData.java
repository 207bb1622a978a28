package com.calvetra.craftfall.craft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Output item ids of the gated recipes a player has discovered. Stored by id
 * rather than by recipe index.
 */
public class RecipeUnlockData {
    /**
     * Saved as a list. A missing field loads as an empty set.
     */
    public static final Codec<RecipeUnlockData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("discovered", List.of())
                    .forGetter(d -> List.copyOf(d.discovered))
    ).apply(i, RecipeUnlockData::new));

    /**
     * Holds full item ids like craftfall:destruction_sword. Insertion order is kept and duplicates
     * are dropped.
     */
    public final Set<String> discovered = new LinkedHashSet<>();

    public RecipeUnlockData() {}
    public RecipeUnlockData(List<String> ids) { discovered.addAll(ids); }
}
