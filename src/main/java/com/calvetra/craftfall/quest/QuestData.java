package com.calvetra.craftfall.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole quest board. One cycle = one hour ({@link #cycleStart}).
 */
public class QuestData {

    /** One cycle is 1 hour. */
    public static final long CYCLE_MS = 60L * 60L * 1000L;

    /**
     * Quests are encoded from a copy of the live list. dirty is not encoded, so a decoded board
     * starts dirty.
     */
    public static final Codec<QuestData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("cycle_start", 0L).forGetter(d -> d.cycleStart),
            Codec.BOOL.optionalFieldOf("reroll_used", false).forGetter(d -> d.rerollUsed),
            Codec.INT.optionalFieldOf("reroll_cost", 20).forGetter(d -> d.rerollCost),
            Quest.CODEC.listOf().optionalFieldOf("quests", List.of()).forGetter(d -> List.copyOf(d.quests))
    ).apply(i, (cs, ru, rc, qs) -> new QuestData(cs, ru, rc, qs)));

    /** Epoch ms when the current cycle began. 0 = not yet generated. */
    public long cycleStart;
    public boolean rerollUsed;
    /** Shard cost of the next reroll. Defaults to 20. */
    public int rerollCost;
    public final List<Quest> quests = new ArrayList<>();

    /** Runtime only, not persisted. */
    public transient boolean dirty = true;

    public QuestData() {
    }

    public QuestData(long cycleStart, boolean rerollUsed, int rerollCost, List<Quest> quests) {
        this.cycleStart = cycleStart;
        this.rerollUsed = rerollUsed;
        this.rerollCost = rerollCost;
        this.quests.addAll(quests);
    }

    public boolean expired(long nowMs) {
        // Also expired when the clock reads earlier than cycleStart. A cycle started at t expires
        // exactly at t + 3,600,000.
        return cycleStart <= 0L || (nowMs - cycleStart) >= CYCLE_MS || nowMs < cycleStart;
    }

    /** Milliseconds left in the cycle, never negative. */
    public long msLeft(long nowMs) {
        // When nowMs is before cycleStart, this exceeds CYCLE_MS.
        return Math.max(0L, CYCLE_MS - (nowMs - cycleStart));
    }
}
