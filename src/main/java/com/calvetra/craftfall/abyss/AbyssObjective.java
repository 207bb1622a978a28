package com.calvetra.craftfall.abyss;

import net.minecraft.util.RandomSource;

/**
 * What a level asks the player to do before the way down opens.
 */
public class AbyssObjective {

    public enum Kind {
        /** Kill N Abyss mobs, whatever they are. */
        KILL_ANY,
        /** Kill N of one kind. */
        KILL_TYPE,
        /** Wake N monoliths. */
        MONOLITHS,
        /** Kill the boss, on boss levels only. */
        BOSS,
        /** Collect N ore blocks. */
        COLLECT_ORE
    }

    private final Kind kind;
    private int required;
    private int done = 0;

    /** The mob type string, for {@link Kind#KILL_TYPE}. */
    private final String target;

    /** Percent of rolls that become an ore objective. */
    private static final int ORE_CHANCE = 4;

    private AbyssObjective(Kind kind, int required, String target) {
        this.kind = kind;
        this.required = required;
        this.target = target;
    }

    /** Generates the objective for a level, deterministically from the level's location. */
    public static AbyssObjective roll(int originX, int levelNumber) {
        // The mix spreads nearby origins and levels apart; the same origin and level always give
        // the same objective.
        RandomSource rand = RandomSource.create(mix(originX * 99991L + levelNumber * 7919L));
        // Checked before the roll, so boss levels never draw one.
        if (AbyssBosses.isBossLevel(levelNumber))
            return new AbyssObjective(Kind.BOSS, 1, "");
        // Fixed split: a small band for ore, then equal shares for the rest.
        int roll = rand.nextInt(100);
        if (roll < ORE_CHANCE)
            return new AbyssObjective(Kind.COLLECT_ORE, 6 + levelNumber * 2, "");
        // Out of 100: 4 give ore, then 32 each to KILL_TYPE, MONOLITHS and KILL_ANY.
        roll -= ORE_CHANCE;
        int third = 32;
        if (roll < third)
            return new AbyssObjective(Kind.KILL_TYPE, 8 + levelNumber, "");
        if (roll < third * 2)
            return new AbyssObjective(Kind.MONOLITHS, 1 + rand.nextInt(3), "");
        return new AbyssObjective(Kind.KILL_ANY, 12 + levelNumber * 3, "");
    }

    // SplitMix64 finalizer.
    private static long mix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        return z ^ z >>> 31;
    }

    public Kind kind() { return kind; }
    public int required() { return required; }
    public int done() { return done; }
    public String target() { return target; }
    /**
     * Uses >= so extra progress still counts as complete.
     */
    public boolean complete() { return done >= required; }

    public void advance() { done++; }

    /** How many mobs a kill objective wants on the level, over-sized past the target;
     *  zero for every other kind. */
    public int killsWanted() {
        // Required 18 gives ceil(22.5) + 4 = 27 mobs.
        return kind == Kind.KILL_ANY || kind == Kind.KILL_TYPE
            ? (int) Math.ceil(required * 1.25) + 4 : 0;
    }

    /** Clamps a kill objective's required count to what actually spawned, never below
     *  one. Other kinds are left alone. */
    public void capRequired(int spawned) {
        if (kind != Kind.KILL_ANY && kind != Kind.KILL_TYPE) return;
        // Required 42 with 30 spawned becomes 30; none spawned still leaves 1.
        required = Math.max(1, Math.min(required, spawned));
    }

    public int monolithsWanted() {
        return kind == Kind.MONOLITHS ? required : 0;
    }

    /** How much ore to seed: three times the target on a COLLECT_ORE level, eight
     *  otherwise. */
    public int oreWanted() {
        return kind == Kind.COLLECT_ORE ? required * 3 : 8;
    }

    public String describe() {
        // Progress is shown clamped, so overshoot reads as n / n.
        String progress = "  " + Math.min(done, required) + " / " + required;
        return switch (kind) {
            case KILL_ANY -> "Clear the level" + progress;
            case KILL_TYPE -> "Cull what stalks here" + progress;
            case MONOLITHS -> "Wake the monoliths" + progress;
            case BOSS -> done >= required ? "The way down opens" : "Wake the boss monolith, and end what answers";
            case COLLECT_ORE -> "Mine what the rock holds" + progress;
        };
    }
}
