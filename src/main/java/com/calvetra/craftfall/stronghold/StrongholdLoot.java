/*
 * Grants and announces the rewards for clearing the Stronghold. award first records the first kill
 * against the final boss's name, banks one or two Chaos Cores, then rolls two item drops through
 * roll, which banks the item or puts it in the inventory and announces it to every player. The HUD
 * and material syncs run last, after all grants.
 */
package com.calvetra.craftfall.stronghold;

import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.player.ShardSource;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.LuckSystem;
import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rewards handed to a player who clears the Stronghold.
 */
public class StrongholdLoot {

    public static void award(ServerLevel level, ServerPlayer player) {
        // The name matches StrongholdWave's display name for the ARCHBISHOP role, the single foe
        // of the last wave.
        ShardSource.firstKill(player, "riven_choir", 5L,
                "Vaskal, Vermin of the Overseer");

        RandomSource rand = level.getRandom();

        // nextInt(100) gives 0..99, and 35 of those values add a second core: 1 core 65% of the
        // time, 2 cores 35%.
        int cores = 1 + (rand.nextInt(100) < 35 ? 1 : 0);
        MaterialBank.add(player, CFItems.CHAOS_CORE.get(), cores);

        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal(player.getGameProfile().getName() + " carried out ")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(cores + "x Chaos Core")
                                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)),
                false);

        // chance is out of 100, so 1 here means a 1% drop.
        roll(level, player, CFItems.AURA_OF_LIFE.get(), "Aura of Life", ChatFormatting.AQUA, 1);
        if (LuckSystem.rollRare(player, rand, 1.0f)) {
            // With chance 100 the inner roll always passes, since nextInt(100) never reaches 100;
            // this drop's odds come entirely from LuckSystem.rollRare.
            roll(level, player, CFItems.VASKAL_CALL.get(), "Vaskal's Call", ChatFormatting.DARK_PURPLE, 100);
        }

        StatSystem.syncHud(player);
        StatSystem.syncMaterials(player);
    }

    private static void roll(ServerLevel level, ServerPlayer player, Item item, String name,
                             ChatFormatting colour, int chance) {
        // The drop goes ahead only when the 0..99 draw is below chance; e.g. chance 1 passes only
        // on 0.
        if (level.getRandom().nextInt(100) >= chance) return;
        ItemStack drop = new ItemStack(item);
        // The material bank is tried first; the inventory gets the item only when deposit returns
        // false.
        if (!MaterialBank.deposit(player, drop)) player.getInventory().placeItemBackInInventory(drop);
        broadcast(level, player, Component.literal(name).withStyle(colour, ChatFormatting.BOLD));
    }

    private static void broadcast(ServerLevel level, ServerPlayer player, Component reward) {
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal(player.getGameProfile().getName() + " claimed ")
                        .withStyle(ChatFormatting.GRAY)
                        .append(reward)
                        .append(Component.literal(" from the Stronghold").withStyle(ChatFormatting.GRAY)),
                false);
    }
}
