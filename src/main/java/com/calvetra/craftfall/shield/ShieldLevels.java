package com.calvetra.craftfall.shield;

/**
 * The Paladin's shield progresses over fifty levels. Each of levels 10, 20,
 * 30, 40 and 50 unlocks a passive talent.
 */
public class ShieldLevels {
    public static final int MAX_LEVEL = 50;

    /**
     * Total XP for a level: 6000 × level², with the level clamped to 1..50.
     */
    public static long totalFor(int level) {
        // Example: level 10 needs 600,000 XP, and level 50 needs 15,000,000.
        int n = Math.max(1, Math.min(MAX_LEVEL, level));
        return 6000L * n * n;
    }

    public static int levelFor(long xp) {
        if (xp <= 0) return 1;
        // This inverts totalFor: 600,000 XP gives sqrt(100) = 10. Anything below 24,000 XP floors
        // to 0 or 1 and is clamped to level 1.
        int l = (int) Math.sqrt(xp / 6000.0);
        return Math.max(1, Math.min(MAX_LEVEL, l));
    }

    public static long intoLevel(long xp) {
        int level = levelFor(xp);
        // Level 1 starts at 0 XP, not at totalFor(1).
        return xp - (level <= 1 ? 0L : totalFor(level));
    }

    public static long spanOfLevel(int level) {
        // At the cap there is no next level, so 1 is returned rather than 0.
        if (level >= MAX_LEVEL) return 1;
        // Example: level 10 spans 6000 × (121 − 100) = 126,000 XP.
        return totalFor(level + 1) - (level <= 1 ? 0L : totalFor(level));
    }

    /**
     * This is the ceiling that ShieldData.addXp enforces, 6000 × 50² = 15,000,000.
     */
    public static final long XP_AT_MAX = totalFor(MAX_LEVEL);

    /** Fraction of incoming damage absorbed: one percent per level, up to 50%. */
    public static float damageReduction(int level) {
        // Example: level 30 gives 0.30. Levels outside 0..50 are clamped first.
        return Math.min(50, Math.max(0, level)) / 100.0f;
    }

    /** From level 10, healing received is 15% stronger. */
    public static float healingBonus(int level) {
        return level >= 10 ? 0.15f : 0.0f;
    }

    /** While held, allies near the shield take less harm. */
    public static boolean shelters(int level) { return level >= 20; }

    /** Magic from hostiles blunts against the shield. Boss casts still pierce. */
    public static boolean immuneToMagic(int level) { return level >= 30; }

    /** At level 40 the wielder may grow to giant size, with extra health. */
    public static boolean giant(int level) { return level >= 40; }
    /**
     * Applied as a total multiplier, so 20 max health becomes 26.
     */
    public static final double GIANT_HEALTH_BONUS = 0.30;

    /** At level 50 a dash wounds nearby creatures and shelters the wielder while it lasts. */
    public static boolean weaponisedDash(int level) { return level >= 50; }
    public static final int DASH_COOLDOWN_MULTIPLIER = 3;
    /**
     * Used in place of the level-based reduction while a level-50 wielder has dashed recently.
     */
    public static final float DASH_DR = 0.90f;

    /** Floor — even at the apex of reduction, damage taken is never below 10% of
     *  incoming. The shield soaks, it does not annihilate. */
    public static final float DR_FLOOR = 0.10f;

    /** Damage reduction for players sheltered by a nearby shield. */
    public static final float SHELTER_DR = 0.15f;
    /**
     * The search is a box inflated by this much on every side, so it is a cube rather than a
     * sphere.
     */
    public static final double SHELTER_RADIUS = 15.0;

    /** Message for the talent unlocked at a level, or null if that level unlocks nothing. */
    public static String tierUnlockedAt(int level) {
        // ShieldService.feed sends nothing when this returns null.
        return switch (level) {
            case 10 -> "All healing you receive is 15% stronger.";
            case 20 -> "Allies within thirty paces take 15% less damage.";
            case 30 -> "Enemy magic cannot touch you. Bosses still can.";
            case 40 -> "You may stand three times as tall, for 30% more health. /cf giant";
            case 50 -> "Your dash wounds, and shelters you while it lasts.";
            default -> null;
        };
    }
}
