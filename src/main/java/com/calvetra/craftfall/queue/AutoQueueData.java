package com.calvetra.craftfall.queue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-player auto-queue state: whether it is on, and the last queueable mode entered.
 */
public class AutoQueueData {

    /** The modes auto-queue can send a player back to. */
    public enum Queueable { JUDGEMENT, VESSEL, STRONGHOLD, ABYSS }

    public boolean on = false;
    /** Last queueable mode entered, by name. Empty until the player enters one. */
    public String last = "";

    public AutoQueueData() {}

    public AutoQueueData(boolean on, String last) {
        this.on = on;
        this.last = last;
    }

    /** The remembered mode, or null if none is set or the name no longer matches a mode. */
    public Queueable lastMode() {
        if (last == null || last.isEmpty()) return null;
        try {
            // valueOf throws for an unknown name. Returning null instead lets saved data naming a
            // renamed or removed mode load, and tick then skips the player.
            return Queueable.valueOf(last);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Both fields are optional with the constructor's defaults, so missing entries load as off
     * with no mode.
     */
    public static final Codec<AutoQueueData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("on", false).forGetter(d -> d.on),
            Codec.STRING.optionalFieldOf("last", "").forGetter(d -> d.last)
    ).apply(i, AutoQueueData::new));
}
