/*
 * Holds a player's active title and the titles granted so far, with a Codec for saving and
 * loading. The codec writes the granted titles as a list and reads them back through the
 * two-argument constructor. Missing fields load as an empty string and an empty list.
 */
package com.calvetra.craftfall.title;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-player title state: the active title and the titles granted so far.
 */
public class TitleData {
    public static final Codec<TitleData> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                    Codec.STRING.optionalFieldOf("active", "").forGetter(d -> d.active),
                    Codec.STRING.listOf().optionalFieldOf("granted", List.of())
                            .forGetter(d -> List.copyOf(d.granted)))
            .apply(i, TitleData::new));

    public String active = "";
    /**
     * The LinkedHashSet keeps grant order and drops duplicates, so a saved list with repeated
     * entries loads each title once.
     */
    public final Set<String> granted = new LinkedHashSet<>();

    public TitleData() {
    }

    public TitleData(String active, List<String> granted) {
        this.active = active;
        this.granted.addAll(granted);
    }
}
