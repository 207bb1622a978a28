package com.calvetra.craftfall.player;

import com.calvetra.craftfall.alchemy.AlchemyStat;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.party.PartyBonus;
import com.calvetra.craftfall.quest.QuestService;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.title.Titles;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Player XP and levels: a quadratic curve, up to the level cap set by the player's rebirths.
 */
public class LevelSystem {

    /** XP needed to go from this level to the next; quadratic in the level. */
    public static long xpForNext(int level) {
        // Level 0 needs 120 XP, level 10 needs 120 + 950 + 900 = 1970, and level 100 needs 99620.
        // Long arithmetic keeps large levels from overflowing int.
        return 120L + (long) level * 95L + (long) level * level * 9L;
    }

    public static void award(ServerPlayer player, long amount) {
        if (amount <= 0) return;
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        // scaled by rebirth, title passive, the xp potion and the party bonus
        amount = Math.round(amount * RebirthService.xpMultiplier(player)
                * (1d + Titles.passive(player).xpPct())
                * Math.max(0, 1d + PotionService.total(player, AlchemyStat.XP))
                * PartyBonus.xpMultiplier(player));
        // The scaled amount can round to 0. Math.max stops a negative potion total from turning
        // the gain negative.
        data.addXp(amount);
        // Quests are credited with the scaled amount, not the raw one.
        QuestService.progress(player, "xp", amount);
        boolean leveled = false;
        // the level cap comes from the player's rebirths
        int cap = RebirthService.levelCap(player);
        // One award can raise several levels but never passes the cap.
        while (data.getLevel() < cap && data.getXp() >= xpForNext(data.getLevel())) {
            data.setXp(data.getXp() - xpForNext(data.getLevel()));
            data.setLevel(data.getLevel() + 1);
            // check level-based shard rewards on every level gained
            ShardSource.checkLevels(player);
            leveled = true;
        }
        // at the cap there is nothing for the bar to count towards, so stop it filling
        if (data.getLevel() >= cap) data.setXp(0);
        if (leveled) {
            // Submitted only when the level actually rose.
            Leaderboards.submit(player, "level", data.getLevel());
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.2f);
            int lvl = data.getLevel();
            // Every 25th level goes to chat in bold; the others go to the action bar.
            boolean milestone = lvl % 25 == 0 || lvl == 50000;
            if (milestone) {
                player.sendSystemMessage(Component.literal("Level " + lvl)
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            } else {
                player.displayClientMessage(Component.literal("Level " + lvl).withStyle(ChatFormatting.GOLD), true);
            }
            Progression.maybeIntroduce(player);
        }
    }
}
