package com.calvetra.craftfall.abyss;

/**
 * Exponential tuning for the Abyss.
 *
 * <p>Everything here is pure math, so it can be balance-checked without a running server.</p>
 */
public class AbyssScaling {

    private static final double BASE_HEALTH = 1_000;
    private static final double HEALTH_STEP = 1.85;
    private static final double BASE_DAMAGE = 40;
    private static final double DAMAGE_STEP = 1.22;

    /**
     * A baseline of light added on both sides of the light-over-darkness ratio.
     */
    public static final double INNATE_LIGHT = 25;

    public static double healthFor(int levelNumber) {
        // Level 3 gives 1000 * 1.85^2 = 3422.5; levels below 1 count as level 1.
        return BASE_HEALTH * Math.pow(HEALTH_STEP, Math.max(0, levelNumber - 1));
    }

    public static double damageFor(int levelNumber) {
        return BASE_DAMAGE * Math.pow(DAMAGE_STEP, Math.max(0, levelNumber - 1));
    }

    /**
     * Darkness linear in the level, not derived from {@link AbyssScaling#damageFor(int)}.
     */
    public static double darknessFor(int levelNumber) {
        // Level 10 gives 72.
        return 7.2 * Math.max(1, levelNumber);
    }

    /**
     * Multiplier on damage the player deals to a mob on an Abyss level: the square of the
     * light-over-darkness ratio, clamped between 0.0005 and 64.
     */
    public static float damageMultiplier(double light, double darkness) {
        // No light on level 1: 25 / 32.2 is about 0.78, squared about 0.60.
        double ratio = (light + INNATE_LIGHT)
                / Math.max(1.0, darkness + INNATE_LIGHT);
        double mult = ratio * ratio;
        return (float) Math.max(0.0005, Math.min(64.0, mult));
    }

    /**
     * Fraction of incoming damage an Abyss mob's level soaks for the player: light's share
     * of light plus darkness, capped at 0.8.
     */
    public static float resistance(double light, double darkness) {
        // No light on level 1: 25 / 32.2, about 0.78, just under the cap.
        double share = (light + INNATE_LIGHT) / (light + INNATE_LIGHT + Math.max(1, darkness));
        return (float) Math.min(0.8, Math.max(0.0, share));
    }

    /**
     * The deepest level, up to 200, whose next level still leaves the player dealing at
     * least a quarter of their damage.
     */
    public static int comfortableLevel(double light) {
        int level = 1;
        while (level < 200 && damageMultiplier(light, darknessFor(level + 1)) >= 0.25f) level++;
        return level;
    }
}
