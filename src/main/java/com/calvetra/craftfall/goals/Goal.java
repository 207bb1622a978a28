package com.calvetra.craftfall.goals;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

/**
 * One rung of the ladder: a single named thing with a single condition. The
 * condition runs against live player data, so nothing about progress is stored
 * here.
 */
public record Goal(String id, String title, String hint,
        Predicate<ServerPlayer> complete,
        Function<ServerPlayer, long[]> progress) {

    public static Goal simple(String id, String title, String hint,
            Predicate<ServerPlayer> done) {
        // Simple goals have no progress bar, so their progress function always yields null;
        // callers must handle a null array.
        return new Goal(id, title, hint, done, p -> null);
    }

    public static Goal counted(String id, String title, String hint,
            Function<ServerPlayer, Long> have, long need) {
        // Progress is capped at the target, so a level-7 player on "Reach level 5" reads {5, 5},
        // not {7, 5}.
        return new Goal(id, title, hint,
                p -> have.apply(p) >= need,
                p -> new long[] { Math.min(have.apply(p), need), need });
    }
}
