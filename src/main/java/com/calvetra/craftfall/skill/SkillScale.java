package com.calvetra.craftfall.skill;

import net.minecraft.server.level.ServerPlayer;

/**
 * Thread-local state for the skill cast in flight: the damage multiplier,
 * the cooldown in seconds and the caster. Set for the duration of a cast
 * and restored afterwards; the multiplier is 0 when no cast is active.
 */
public final class SkillScale {

    /**
     * 0 marks "no cast in flight"; active() returning 0 is how callers tell.
     */
    private static final ThreadLocal<Double> MULTIPLIER = ThreadLocal.withInitial(() -> 0.0);
    /** Cooldown of the active cast, in seconds. */
    private static final ThreadLocal<Double> SECONDS = ThreadLocal.withInitial(() -> 0.0);
    /** The active cast's caster; restored to the previous value when the
     *  cast ends. */
    private static final ThreadLocal<ServerPlayer> CASTER = new ThreadLocal<>();

    /** Run {@code cast} with {@code multiplier} as the active damage scale.
     *  Restores the previous values in a finally, so a nested cast (or any
     *  throw) never leaks a scale onto unrelated hits. */
    public static void around(ServerPlayer player, double multiplier, int cooldownTicks, Runnable cast) {
        // The previous values are saved rather than reset to defaults, so a cast nested inside
        // another gets its outer cast's scale back.
        double prevMult = MULTIPLIER.get();
        double prevSecs = SECONDS.get();
        ServerPlayer prevCaster = CASTER.get();
        MULTIPLIER.set(multiplier);
        // For example, 100 ticks becomes 5.0 seconds.
        SECONDS.set(cooldownTicks / 20.0);
        CASTER.set(player);
        try {
            cast.run();
        } finally {
            MULTIPLIER.set(prevMult);
            SECONDS.set(prevSecs);
            CASTER.set(prevCaster);
        }
    }

    /** The active scale (0 when no cast is in flight). */
    public static double active() {
        return MULTIPLIER.get();
    }

    private SkillScale() {}
}
