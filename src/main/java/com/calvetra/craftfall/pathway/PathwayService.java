/*
 * Validates and applies a player's choice of pathway or class, returning a message on refusal and
 * null on success. The cannotTake and cannotSwap methods hold the checks, and take and swap run
 * them again before changing the stored player data. After a change, each method sends chat
 * messages and resends profiles to the client. Taking the Paladin pathway may also hand out a
 * shield, while a swap spends a token, clears the pathway and class ability state, and ensures a
 * pickaxe.
 */
package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.player.ClassService;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.shield.ShieldItem;
import com.calvetra.craftfall.stats.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class PathwayService {

    /**
     * The checks run in a fixed order, so the first rule that fails picks the message: not a
     * pathway, disabled, not unlocked, wrong base class, or a pathway already held.
     */
    public static String cannotTake(ServerPlayer player, Pathway want) {
        if (want == Pathway.NONE) return "That is not a pathway.";
        PlayerData d = player.getData(CFAttachments.PLAYER_DATA);
        if (Pathway.DISABLED.contains(want)) return want.display + " is unavailable right now.";
        if (!Milestones.pathwayUnlocked(player, want)) {
            return want == Pathway.CHRONOMANCER
                    ? "Only the blessed may walk this path."
                    : "You have not unlocked " + want.display + " yet.";
        }
        PlayerClass cls = PlayerClass.byId(d.getPlayerClass());
        if (cls != want.base) return "That pathway belongs to the " + want.base.display + ".";
        if (Pathway.byId(d.getPathway()) != Pathway.NONE) {
            return "You already walk a pathway. A rebirth or a class swap clears it.";
        }
        return null;
    }

    /**
     * Rerunning cannotTake here means a caller can skip the separate check and still get the same
     * refusal text.
     */
    public static String take(ServerPlayer player, Pathway want) {
        String fail = cannotTake(player, want);
        if (fail != null) return fail;
        PlayerData d = player.getData(CFAttachments.PLAYER_DATA);
        d.setPathway(want.name());
        player.sendSystemMessage(Component.literal(want.branch + ": " + want.display)
                .withStyle(want.color, ChatFormatting.BOLD));
        // The shield is granted only on taking Paladin, not on later logins or class changes.
        if (want == Pathway.PALADIN) giveShield(player);
        CFNetwork.sendProfiles(player);
        Milestones.sync(player);
        return null;
    }

    /**
     * The shield is skipped if one already sits in the main inventory list or the offhand. When
     * the inventory is full, the shield is dropped into the world instead.
     */
    private static void giveShield(ServerPlayer player) {
        for (ItemStack held : player.getInventory().items) {
            if (held.getItem() instanceof ShieldItem) return;
        }
        if (player.getOffhandItem().getItem() instanceof ShieldItem) return;
        ItemStack shield = new ItemStack(CFItems.PALADIN_SHIELD.get());
        if (!player.getInventory().add(shield)) player.drop(shield, false);
        player.sendSystemMessage(Component.literal("Your aegis. It grows with what you endure.")
                .withStyle(ChatFormatting.GOLD));
    }

    public static String cannotSwap(ServerPlayer player, PlayerClass want) {
        if (want == PlayerClass.NONE) return "That is not a class.";
        PlayerData d = player.getData(CFAttachments.PLAYER_DATA);
        if (PlayerClass.byId(d.getPlayerClass()) == want) return "You are already a " + want.display + ".";
        if (d.getClassTokens() <= 0) return "No class swap tokens. Each rebirth grants three.";
        return null;
    }

    public static String swap(ServerPlayer player, PlayerClass want) {
        String fail = cannotSwap(player, want);
        if (fail != null) return fail;
        PlayerData d = player.getData(CFAttachments.PLAYER_DATA);
        // The token is spent before anything else changes, so a failed spend leaves class and
        // pathway untouched.
        if (!d.spendClassToken()) return "No class swap tokens.";

        // The old pathway is read before it is cleared so the message below can still name it.
        Pathway lost = Pathway.byId(d.getPathway());
        d.setPlayerClass(want.id);
        d.setPathway("");
        ClassAbility.clear(player.getUUID());

        player.sendSystemMessage(Component.literal("You are a " + want.display + " now.")
                .withStyle(want.color, ChatFormatting.BOLD));
        if (lost != Pathway.NONE) {
            player.sendSystemMessage(Component.literal("Your " + lost.display + " pathway is gone with it.")
                    .withStyle(ChatFormatting.GRAY));
        }

        ClassService.ensurePickaxe(player);
        // The count is read after the spend, so it shows the tokens that remain.
        player.sendSystemMessage(Component.literal(d.getClassTokens() + " tokens left.")
                .withStyle(ChatFormatting.DARK_GRAY));
        CFNetwork.sendProfiles(player);
        return null;
    }
}
