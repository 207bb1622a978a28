package com.calvetra.craftfall.stats;

import com.calvetra.craftfall.alchemy.AlchemyStat;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.player.SkillTree;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.talisman.TalismanManager;
import com.calvetra.craftfall.title.Titles;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/** Luck turns gains into multiplied gains: every full 100 luck is one more guaranteed copy of a reward,
 * and the remainder is the chance for one extra copy (see {@link #multiplierFor}). Luck also scales
 * chances ({@link #chanceMultiplier}) and rare drops ({@link #rareDropMultiplier}). */
public class LuckSystem {

    /** Highest luck counted toward the rare-drop multiplier. */
    public static final float RARE_DROP_CAP = 1000f;

    /**
     * Only a ServerPlayer carries rebirth data, so any other Player gets 0 here.
     */
    private static float rebirthLuck(Player player) {
        if (player instanceof ServerPlayer sp) {
            return RebirthService.dataOf(sp).bonusLuck();
        }
        return 0f;
    }

    /** Total luck from talismans, armor sets, skills, titles, potions and rebirths, never below 0. */
    public static float luckOf(Player player) {
        float luck = TalismanManager.collect(player).luck();
        luck += ArmorSetManager.luckBonus(player);
        // Skills, titles and potions are only counted for a ServerPlayer, so a plain Player only
        // gets talisman, armor and rebirth luck.
        if (player instanceof ServerPlayer sp) {
            luck += SkillTree.luck(sp);
            luck += (float) Titles.passive(sp).luck();
            luck += (float) PotionService.total(sp, AlchemyStat.LUCK);
        }
        luck += rebirthLuck(player);
        return Math.max(0f, luck);
    }

    public static int multiplier(Player player, RandomSource random) {
        return multiplierFor(luckOf(player), random);
    }

    /** 1 copy plus one per full 100 luck, and the leftover percent as the chance for one more. */
    public static int multiplierFor(float luck, RandomSource random) {
        // For example, 250 luck gives 3 guaranteed copies and a 0.5 chance of a 4th.
        int guaranteed = 1 + (int) (luck / 100f);
        float remainder = luck % 100f / 100f;
        return random.nextFloat() < remainder ? guaranteed + 1 : guaranteed;
    }

    /** {@code amount} multiplied by a luck roll. */
    public static long roll(Player player, RandomSource random, long amount) {
        // With luck of 0 or more the multiplier is at least 1, so the amount is never reduced.
        return amount * multiplier(player, random);
    }

    /**
     * Unlike rareDropMultiplier this is uncapped. For example, 50 luck gives 1.5x.
     */
    public static float chanceMultiplier(Player player) {
        return 1f + luckOf(player) / 100f;
    }

    /** Like {@link #chanceMultiplier}, but luck counts only up to {@link #RARE_DROP_CAP}. */
    public static float rareDropMultiplier(Player player) {
        // Because luck is capped at 1000, this multiplier never exceeds 11x.
        float luck = Math.min(RARE_DROP_CAP, luckOf(player));
        return 1f + luck / 100f;
    }

    /** Rolls a rare drop whose base chance is given in permille, scaled by {@link #rareDropMultiplier}. */
    public static boolean rollRare(Player player, RandomSource random, float permille) {
        float chance = permille * rareDropMultiplier(player);
        // For example, 5 permille at 1000 luck becomes 55, a 5.5% chance. A scaled chance of 1000
        // or more always succeeds.
        return random.nextFloat() * 1000f < chance;
    }

    /** Readable summary of what this much luck does to rewards. */
    public static String describe(float luck) {
        int copies = 1 + (int) (luck / 100f);
        // This mirrors multiplierFor, but a remainder of 99.5 or more rounds to show "100%".
        int chance = Math.round(luck % 100f);
        if (chance == 0) {
            return copies + "x rewards";
        }
        return copies + "x rewards, " + chance + "% for " + (copies + 1) + "x";
    }
}
