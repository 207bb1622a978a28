package com.calvetra.craftfall.cheats;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Mutable per-player cheat state: the cheats unlocked so far, the ones switched on, and the Rush
 * sources chosen for "rush_biomes". Unlock progress is not stored; CheatService reads it from the
 * counters the game already keeps.
 */
public class CheatData {

    /**
     * Missing fields decode to empty lists. The sets are written as lists in insertion order.
     */
    public static final Codec<CheatData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("unlocked", List.of()).forGetter(d -> new ArrayList<>(d.unlocked)),
            Codec.STRING.listOf().optionalFieldOf("enabled", List.of()).forGetter(d -> new ArrayList<>(d.enabled)),
            Codec.STRING.listOf().optionalFieldOf("rush", List.of()).forGetter(d -> new ArrayList<>(d.rush))
    ).apply(i, (u, e, r) -> new CheatData(u, e, r)));

    private final Set<String> unlocked = new LinkedHashSet<>();
    private final Set<String> enabled = new LinkedHashSet<>();
    /** Chosen Rush sources, in the order they were picked. Duplicates collapse. */
    private final Set<String> rush = new LinkedHashSet<>();

    public CheatData() {}

    public CheatData(List<String> unlocked, List<String> enabled, List<String> rush) {
        this.unlocked.addAll(unlocked);
        this.enabled.addAll(enabled);
        this.rush.addAll(rush);
    }

    public boolean isUnlocked(String id) {
        return unlocked.contains(id);
    }

    /** @return true if {@code id} was newly unlocked. */
    public boolean unlock(String id) {
        return unlocked.add(id);
    }

    public boolean isEnabled(String id) {
        return enabled.contains(id);
    }

    public void setEnabled(String id, boolean on) {
        if (on) enabled.add(id);
        else enabled.remove(id);
    }

    /** A copy, in pick order. */
    public List<String> rushChosen() {
        return new ArrayList<>(rush);
    }

    public void chooseRush(String source, boolean on) {
        if (on) rush.add(source);
        else rush.remove(source);
    }
}
