/*
 * Runs the rebirth cycle: the level and warden-tier gates for each count, the level cap, the
 * prestige reward and the reset itself. rebirth checks blockedReason, works out prestige from the
 * level held before the reset, and clears the player's progress and their overworld plate. It then
 * raises the count and applies the chosen Wish through grant. levelCap reuses requiredLevel, so
 * the cap after n rebirths equals the level needed for the next rebirth.
 */
package com.calvetra.craftfall.rebirth;

import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.quest.QuestService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.stronghold.StrongholdSession;
import com.calvetra.craftfall.world.Hardmode;
import com.calvetra.craftfall.world.PlateReset;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

public class RebirthService {

    public static final int MAX_LEVEL = 50_000;

    /** Level required before each rebirth is available; it also sets the level cap. */
    public static int requiredLevel(int rebirthCount) {
        return switch (rebirthCount) {
            case 0 -> 350;
            case 1 -> 550;
            case 2 -> 800;
            case 3 -> 1_100;
            case 4 -> 1_750;
            case 5 -> 2_250;
            case 6 -> 3_800;
            case 7 -> 5_500;
            case 8 -> 7_750;
            case 9 -> 9_000;
            case 10 -> 11_750;
            case 11 -> 15_000;
            case 12 -> 19_000;
            case 13 -> 24_000;
            case 14 -> 30_000;
            // Past 14 rebirths the requirement rises by 6,000 per rebirth: 15 gives 36,000 and 17
            // gives 48,000, while 18 would give 54,000 and is clamped to 50,000.
            default -> Math.min(MAX_LEVEL, 30_000 + (rebirthCount - 14) * 6_000);
        };
    }

    /** The level you are allowed to sit at. */
    public static int levelCap(ServerPlayer player) {
        // With no rebirths the cap is 350.
        return Math.min(MAX_LEVEL, requiredLevel(dataOf(player).count()));
    }

    /** Pulls a player back down if their rebirth count no longer covers their level. */
    public static boolean enforceCap(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        int cap = levelCap(player);
        // A level at or below the cap is left alone; XP is zeroed only when the level is lowered.
        if (data.getLevel() <= cap) return false;
        int was = data.getLevel();
        data.setLevel(cap);
        data.setXp(0);
        player.sendSystemMessage(Component.literal(
                "Your level was lowered from " + was + " to " + cap + ", the most your rebirths allow.")
                .withStyle(ChatFormatting.YELLOW));
        StatSystem.syncHud(player);
        return true;
    }

    public static double xpMultiplier(ServerPlayer player) {
        // Linear in the count: 3 rebirths give 1 + 3 × 2.0 = 7.0.
        return 1.0 + dataOf(player).count() * XP_BONUS_PER_REBIRTH;
    }

    /** Beating the matching warden is the gate to the next rebirth. */
    public static int requiredTier(int rebirthCount) {
        return switch (rebirthCount) {
            case 0 -> 0;
            case 1 -> 6;
            // Count 2 needs tier 8, and count 3 and above need tier 10. Count 0 needs tier 0,
            // which blockedReason treats as no warden requirement.
            default -> Math.min(10, 6 + (rebirthCount - 1) * 2);
        };
    }

    public static RebirthData dataOf(ServerPlayer player) {
        return player.getData(CFAttachments.REBIRTH);
    }

    /** Why you cannot rebirth yet, or null if you can. */
    public static String blockedReason(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        RebirthData rb = dataOf(player);

        int needLevel = requiredLevel(rb.count());
        // The checks run in order, and only the first unmet condition is reported.
        if (data.getLevel() < needLevel) return "You must reach level " + needLevel + ".";
        if (!Hardmode.isUnlocked(player)) return "The Judgement Warden still stands.";
        if (!StrongholdSession.hasCleared(player)) return "Vaskal still holds the Gauntlet.";

        int needTier = requiredTier(rb.count());
        if (needTier > 0 && highestTierBeaten(player) < needTier) {
            return "You must have beaten a tier " + needTier + " warden.";
        }
        return null;
    }

    /** The deepest tier you have ever bested, read off the milestones already on your account. */
    public static int highestTierBeaten(ServerPlayer player) {
        int best = 0;
        // Milestones are stored among first kills as "milestone_" plus a biome id, and each one
        // counts for that biome's tier. rebirth clears these marks, so after a rebirth only
        // milestones earned since then count.
        for (String mark : player.getData(CFAttachments.PLAYER_DATA).getFirstKills()) {
            if (!mark.startsWith("milestone_")) continue;
            String id = mark.substring("milestone_".length());
            for (BiomeDef def : CFBiomes.ALL) {
                if (def.id().equals(id)) best = Math.max(best, def.tier());
            }
        }
        return best;
    }

    /** Prestige earned for reaching a level. */
    public static long prestigeFor(int level) {
        // Level 350 gives floor(43.75) + floor(6.36²) = 43 + 40 = 83. Level 0 would give 0, so the
        // floor of 1 applies.
        return Math.max(1, (long) (level / 8.0) + (long) Math.pow(level / 55.0, 2));
    }

    public static boolean rebirth(ServerPlayer player, Wish wish) {
        if (blockedReason(player) != null) return false;

        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        RebirthData rb = dataOf(player);

        // This must be computed before the level is reset below; otherwise it would be based on
        // level 1.
        long earned = prestigeFor(data.getLevel());

        data.setLevel(1);
        data.setXp(0);
        data.trySpend(data.getCash());
        // grant runs later and can set hardmode back on for SKIP_HARDMODE, which is why the wish
        // comes after this reset.
        data.setHardmode(false);
        PotionService.clearActive(player);

        // Every first-kill mark goes except the skill tree version marks.
        data.getFirstKills().removeIf(k -> !k.startsWith("skilltree_v"));

        MinecraftServer server = player.getServer();
        // Without a server the plate is not wiped, but the rest of the rebirth still goes ahead.
        if (server != null) {
            int plate = PlateRegistry.indexOf(server, player.getUUID());
            PlateReset.wipe(server, server.overworld(), plate);
            PlateReset.clearStructures(server, server.overworld(), plate);
        }

        // The count rises before the leaderboard submit and the messages, so they report the new
        // count and difficulty.
        rb.addRebirth();
        QuestService.progress(player, "rebirth", 1);
        rb.addPrestige(earned);
        data.addClassTokens(CLASS_TOKENS_PER_REBIRTH);
        Leaderboards.submit(player, "rebirth", rb.count());

        // grant runs after every reset, so its level 50 and hardmode flag are not overwritten.
        grant(player, wish, rb, data);

        player.sendSystemMessage(Component.literal("You begin again.")
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(
                "Rebirth " + rb.count() + ".  +" + earned + " prestige.  Everything here is "
                        + String.format("%.2f", rb.difficulty()) + "x stronger now.")
                .withStyle(ChatFormatting.GRAY));
        CFNetwork.sendProfiles(player);
        player.sendSystemMessage(Component.literal(
                "+" + CLASS_TOKENS_PER_REBIRTH + " class swap tokens, and your pathway is open.")
                .withStyle(ChatFormatting.GRAY));
        StatSystem.syncHud(player);
        StatSystem.syncMaterials(player);
        return true;
    }

    private static void grant(ServerPlayer player, Wish wish, RebirthData rb, PlayerData data) {
        RandomSource rand = player.getRandom();
        switch (wish) {
            case SKIP_HARDMODE -> {
                data.setHardmode(true);
                say(player, "Hardmode is already yours.", wish);
            }
            case SKIP_LEVELS -> {
                data.setLevel(50);
                say(player, "You wake at level fifty.", wish);
            }
            case MATERIALS -> {
                List<Item> pool = List.of(
                        CFItems.SCRAP_METAL.get(), CFItems.REFINED_PLATE.get(), CFItems.MOONSTEEL.get(),
                        CFItems.VEIL_ESSENCE.get(), CFItems.UMBRAL_SHARD.get(), CFItems.SOLARITE.get(),
                        CFItems.GLOOMIRON.get(), CFItems.RIFTSTONE.get());
                for (var item : pool) {
                    // Each of the eight items gets 220 to 479, rolled separately.
                    MaterialBank.addExact(player, item, 220 + rand.nextInt(260));
                }
                say(player, "Your stores are full again.", wish);
            }
            case SHARDS -> {
                // nextInt(11) gives 0..10, so 5 to 15 shards.
                long shards = 5 + rand.nextInt(11);
                data.addShards(shards);
                say(player, "+" + shards + " shards.", wish);
            }
            case LUCK -> {
                rb.addLuck(50f);
                say(player, "+50 luck, forever. Now " + (int) rb.bonusLuck() + ".", wish);
            }
            case STRENGTH -> {
                // From 0.04 up to just under 0.10, that is 4% to 10%, added to the running total.
                float bonus = 0.04f + rand.nextFloat() * 0.06f;
                rb.addAllStats(bonus);
                say(player, String.format("+%.1f%% to everything, forever. Now %.1f%%.",
                        bonus * 100f, rb.bonusAllStats() * 100f), wish);
            }
            case FRONTIER -> {
                // Each FRONTIER wish adds 0.35 and the message shows the total, so a second one
                // reports 70%.
                rb.addFrontierBonus(0.35f);
                say(player, String.format("Frontier caches +%.0f%% more often, forever.",
                        rb.frontierBonus() * 100f), wish);
            }
        }
    }

    private static void say(ServerPlayer player, String msg, Wish wish) {
        // The wish title is sent in its own colour and bold, followed by the detail line indented
        // in gray.
        player.sendSystemMessage(Component.literal(wish.title)
                .withStyle(wish.colour, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  " + msg).withStyle(ChatFormatting.GRAY));
    }

    /** Class swap tokens granted on every rebirth. */
    public static final int CLASS_TOKENS_PER_REBIRTH = 3;

    /** Extra XP multiplier gained per rebirth. */
    public static final double XP_BONUS_PER_REBIRTH = 2.0;
}
