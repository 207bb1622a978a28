/*
 * Pays a player for clearing the Vessel and makes two separate rare rolls for bonus items. grant
 * adds randomised cash and experience and reports both, then rolls for each item. It then syncs
 * the HUD. give hands over a won item and announces it to the whole server when a server is
 * present.
 */
package com.calvetra.craftfall.inferno;

import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.LuckSystem;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What climbing out of the Vessel pays, and what a lucky pull buys you. */
public class InfernoRewards {

    /** Rare-roll weight for the Infernal Aura. */
    public static final int AURA_PERMILLE = 8;
    /** Rare-roll weight for the Vessel's Call. */
    public static final int COMPANION_PERMILLE = 1;

    public static void grant(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        RandomSource rand = player.getRandom();

        // nextInt(9000) yields 0 to 8999, so cash falls between 24000 and 32999. Experience falls
        // between 9000 and 12999 in the same way.
        long cash = 24000 + rand.nextInt(9000);
        long xp = 9000 + rand.nextInt(4000);
        data.addCash(cash);
        LevelSystem.award(player, xp);

        player.sendSystemMessage(Component.literal("The Vessel is empty.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  +" + cash + " gold, +" + xp + " experience")
                .withStyle(ChatFormatting.GRAY));

        // The two rolls use the same random source but are independent, so one run can award both
        // items.
        if (LuckSystem.rollRare(player, rand, AURA_PERMILLE)) {
            give(player, CFItems.INFERNAL_AURA.get(), "The Infernal Aura");
        }
        if (LuckSystem.rollRare(player, rand, COMPANION_PERMILLE)) {
            give(player, CFItems.VESSEL_CALL.get(), "A Vessel's Call");
        }

        // Sync runs last so the HUD shows the totals after the cash, experience and any items were
        // granted.
        StatSystem.syncHud(player);
    }

    private static void give(ServerPlayer player, Item item, String label) {
        // placeItemBackInInventory drops the stack near the player when no slot can take it, so a
        // full inventory does not lose the prize.
        player.getInventory().placeItemBackInInventory(new ItemStack(item));
        player.sendSystemMessage(Component.literal(label + " is yours.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        // Without a server, the player still gets the private message but no broadcast is sent.
        if (player.getServer() == null) {
            return;
        }
        player.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal(player.getGameProfile().getName() + " drew " + label + " from the Hall of Inferno.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }
}
