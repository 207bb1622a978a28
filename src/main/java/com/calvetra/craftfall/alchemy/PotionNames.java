/*
 * Builds a potion's name as "<prefix> Potion of the <affix> <suffix>", with fixed phrase pairs for
 * duds, cleansing draughts and potions with no stats. Each two-way word choice takes one bit of a
 * mixed hash of the recipe. Different salts pick different bits, so one recipe always gets the
 * same name while its words vary independently.
 */
package com.calvetra.craftfall.alchemy;

/**
 * The procedural prefix + suffix naming system.
 */
public final class PotionNames
{
    public static String of(PotionData d)
    {
        if (d.dud)
        {
            return pick(d, 1, "Dud", "Botched") + " Potion of the "
                + pick(d, 2, "Ruined Brew", "Spilled Cauldron");
        }

        if (d.cleansing)
        {
            return pick(d, 1, "Cleansing", "Purifying") + " Potion of the "
                + pick(d, 2, "Clear Spring", "Clean Slate");
        }

        AlchemyStat primary = d.primary();

        if (primary == null)
        {
            return "Inert Potion of the Empty Flask";
        }

        AlchemyStat secondary = d.secondary();
        // With a single stat, the affix and suffix both come from the primary stat.
        AlchemyStat affixStat = secondary != null ? secondary : primary;
        String affix = word(d, affixStat, true, 3);
        String suffix = word(d, primary, false, 4);

        return prefix(d) + " Potion of the " + affix + " " + suffix;
    }


    private static String prefix(PotionData d)
    {
        double pos = d.positiveUnits();
        double neg = d.negativeUnits();
        int good = 0;

        for (double u : d.units.values())
        {
            if (u > 0)
            {
                good++;
            }
        }

        // good can only reach the stat count if every stat is present and positive.
        if (neg <= 0 && good >= AlchemyStat.values().length)
        {
            return d.blessed ? pick(d, 5, "Divine", "Godly") : pick(d, 5, "Panacean", "Perfect");
        }

        if (neg <= 0 && good >= 12)
        {
            return d.blessed ? pick(d, 5, "Hallowed", "Sacred") : pick(d, 5, "Primordial", "Ancient");
        }

        if (d.blessed && neg <= 0)
        {
            return pick(d, 5, "Blessed", "Sanctified");
        }

        // This also catches potions whose units are all zero.
        if (pos <= 0)
        {
            if       (d.potency < 1.0) return pick(d, 5, "Sour", "Spoiled");
            else if  (d.potency < 2.0) return pick(d, 5, "Cursed", "Vile");
            else                       return pick(d, 5, "Damned", "Accursed");
        }

        // Conflicted once the negatives reach half the positives: positives 4 and negatives 2 give
        // "Volatile" or "Conflicted".
        if (neg > 0 && neg >= pos * 0.5)
        {
            return pick(d, 5, "Volatile", "Conflicted");
        }

        // Quality combines both multipliers. Potency 1.5 and longevity 1.0 give 1.5, which lands
        // in the "Potent" band.
        double q = d.potency * d.longevity;

        if (q < 0.4)
        {
            return pick(d, 5, "Watery", "Diluted");
        }

        if (q < 0.75)
        {
            return pick(d, 5, "Thin", "Faint");
        }

        if (q < 1.2)
        {
            return pick(d, 5, "Common", "Ordinary");
        }

        if (q < 1.8)
        {
            return pick(d, 5, "Potent", "Heady");
        }

        if (q < 2.8)
        {
            return pick(d, 5, "Vivid", "Rich");
        }

        if (q < 4.5)
        {
            return pick(d, 5, "Exalted", "Grand");
        }

        if (q < 7.0)
        {
            return pick(d, 5, "Mythic", "Fabled");
        }

        return pick(d, 5, "Transcendent", "Ascendant");
    }


    private static String word(PotionData d, AlchemyStat stat, boolean adjective, int salt)
    {
        double units = d.units.getOrDefault(stat, 0.0);
        double strength = Math.abs(units) * d.potency;

        // Strength is units times potency, so 2 units at potency 1.5 gives 3.0, which is tier 1.
        int tier = strength < 1.5 ? 0 : strength < 4.0 ? 1 : strength < 8.0 ? 2 : 3;

        // A stat at zero units draws from the good pools.
        boolean good = units >= 0;
        String[][] pool = adjective ? (good ? stat.goodAdj : stat.badAdj) : (good ? stat.goodNoun : stat.badNoun);

        // synonym returns only 0 or 1, so each tier of every pool needs two words.
        return pool[tier][synonym(d, salt)];
    }


    private static String pick(PotionData d, int salt, String a, String b)
    {
        return synonym(d, salt) == 0 ? a : b;
    }


    /** A 0 or 1 derived from the recipe's hash, stable for a given recipe and salt. */
    private static int synonym(PotionData d, int salt)
    {
        // Mixing the hash by xor-shift and multiply spreads the recipe string across the bits, so
        // nearby salts give unrelated choices.
        int h = d.recipe.hashCode();
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        // The salt chooses which bit to read: 1 and 2 for dud and cleansing words, 3 for the
        // affix, 4 for the suffix, and 5 for the prefix.
        return (h >>> salt) & 1;
    }


    /**
     * Only static members, so there are no instances.
     */
    private PotionNames()
    {
    }
}
