package com.calvetra.craftfall.frontier;

import net.minecraft.ChatFormatting;
import net.minecraft.util.RandomSource;

/**
 * Camp rosters: eight tiers, each with a display name, health, damage,
 * spawn weight, name colour and whether it only appears in hardmode.
 */
public enum CampTier {
    //  name                tier  hp      dmg  wt  colour                hard
    T1 ("Scavenger Band",     1,  18_000, 420, 460, ChatFormatting.GRAY,        false),
    /**
     * Weights sum to 970 overall, and 900 without the hardmode-only tiers.
     */
    T2 ("Raider Band",        2,  38_000, 560, 240, ChatFormatting.GRAY,        false),
    T3 ("Warband",            3,  74_000, 720, 130, ChatFormatting.GREEN,       false),
    T4 ("Veteran Warband",    4, 140_000, 900,  70, ChatFormatting.GREEN,       false),
    T5 ("Bloodied Company",   5, 210_000,1150,  38, ChatFormatting.AQUA,        true),
    T6 ("Iron Company",       6, 260_000,1420,  20, ChatFormatting.BLUE,        true),
    T7 ("Riven Cohort",       7, 285_000,1750,   9, ChatFormatting.LIGHT_PURPLE, true),
    T8 ("Riven Legion",       8, 300_000,2100,   3, ChatFormatting.GOLD,        true);

    /**
     * Shown as the mob name and passed to the bestiary.
     */
    public final String display;
    /** 1-based content tier. */
    public final int tier;
    /** Health before the health multiplier. */
    public final int health;
    /** Attack damage per hit. */
    public final int damage;
    /** Relative spawn weight. */
    public final int weight;
    public final ChatFormatting colour;
    /** Only rolled when hardmode is on. */
    public final boolean hardmodeOnly;

    CampTier(String display, int tier, int health, int damage,
             int weight, ChatFormatting colour, boolean hardmodeOnly) {
        this.display    = display;
        this.tier       = tier;
        this.health     = health;
        this.damage     = damage;
        this.weight     = weight;
        this.colour     = colour;
        this.hardmodeOnly = hardmodeOnly;
    }

    /** Mob count this tier spawns as (higher tiers come in bigger packs). */
    public int size() { return 4 + tier; }

    /** Weighted pick, optionally excluding hardmode-only tiers. */
    public static CampTier roll(RandomSource random, boolean hardmode) {
        // With hardmode off, only T1-T4 can come up.
        int total = 0;
        for (CampTier t : values()) if (hardmode || !t.hardmodeOnly) total += t.weight;
        // Guards nextInt against 0, which would throw.
        if (total <= 0) return T1; // defensive: easy pool is never empty
        int pick = random.nextInt(total);
        for (CampTier t : values()) {
            if (!hardmode && t.hardmodeOnly) continue;
            pick -= t.weight;
            if (pick < 0) return t;
        }
        return T1;
    }
}
