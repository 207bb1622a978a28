/*
 * Holds a player's shield experience as one non-negative long, stored through its codec, which
 * reads a missing "xp" as zero; the level is derived from it on each call.
 */
package com.calvetra.craftfall.shield;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Shield experience, persisted through its codec. The level is computed from
 * this value, never stored.
 */
public class ShieldData {
    public static final Codec<ShieldData> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.LONG.optionalFieldOf("xp", 0L).forGetter(d -> d.xp)
    ).apply(i, ShieldData::new));

    private long xp;

    public ShieldData() { this(0L); }

    public ShieldData(long xp) {
        this.xp = Math.max(0L, xp);
    }

    public long xp() {
        return xp;
    }

    public void addXp(long amount) {
        if (amount <= 0) return;
        // The sum is capped at XP_AT_MAX (6000 × 50² = 15,000,000), so gains past level 50 are
        // dropped.
        this.xp = Math.min(ShieldLevels.XP_AT_MAX, this.xp + amount);
    }

    public void setXp(long amount) {
        this.xp = Math.max(0L, amount);
    }

    public int level() {
        return ShieldLevels.levelFor(xp);
    }
}
