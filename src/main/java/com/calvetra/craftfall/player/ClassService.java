/*
 * Sets a player's class once and hands out gear for it. choose rejects NONE and any player whose
 * stored id already maps to a real class, then stores the id, grants the kit and sends the
 * messages. of reads that id back through PlayerClass.byId, and ClassCombat reads of to decide
 * whether incoming damage is cancelled. ensurePickaxe checks both the inventory and the bag before
 * giving a Copper Pick.
 */
package com.calvetra.craftfall.player;

import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.weapon.PickaxeItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Owns a player's class: picking one and their starting gear. */
public class ClassService {

    /** Give a class's opening kit and a pickaxe. */
    public static void grantStartingGear(ServerPlayer player, PlayerClass cls) {
        Inventory inv = player.getInventory();
        // A class without a case, such as NONE, gets nothing here but still receives the pickaxe
        // below.
        switch (cls) {
            case FIGHTER -> inv.placeItemBackInInventory(new ItemStack(CFItems.SCRAP_SWORD.get()));
            case RANGER -> inv.placeItemBackInInventory(new ItemStack(CFItems.COPPER_BOW.get()));
            case SUMMONER -> inv.placeItemBackInInventory(new ItemStack(CFItems.BONE_FOCUS.get()));
            case MAGE -> inv.placeItemBackInInventory(new ItemStack(CFItems.APPRENTICE_WAND.get()));
            case ROGUE -> inv.placeItemBackInInventory(new ItemStack(CFItems.SCRAP_AXE.get()));
            default -> {
            }
        }
        // every class also gets a pickaxe
        inv.placeItemBackInInventory(new ItemStack(CFItems.COPPER_PICK.get()));
    }

    /** Give a Copper Pick if the player has no pickaxe in their inventory or bag.
     *  Returns true if one was given. */
    public static boolean ensurePickaxe(ServerPlayer player) {
        Inventory inv = player.getInventory();
        // Any PickaxeItem in any slot counts, so a better pick blocks the gift as well as a copper
        // one.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).getItem() instanceof PickaxeItem) {
                return false;
            }
        }
        for (ItemStack s : BagService.of(player).items()) {
            if (s.getItem() instanceof PickaxeItem) {
                return false;
            }
        }
        ItemStack pick = new ItemStack(CFItems.COPPER_PICK.get());
        // add may take only part of the stack; the pick is deposited in the bag only if add
        // reports failure and something is left over.
        if (!inv.add(pick) && !pick.isEmpty()) {
            BagService.deposit(player, pick);
        }
        player.sendSystemMessage(Component.literal("You received a Copper Pick.").withStyle(ChatFormatting.GRAY));
        return true;
    }

    /** Pick a class once; if the player already has one, nothing happens. */
    public static void choose(ServerPlayer player, PlayerClass cls) {
        if (cls == PlayerClass.NONE) return;
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        // An empty id, or one byId maps to NONE, counts as no class, so such a player may choose
        // again.
        if (!data.getPlayerClass().isEmpty() && !PlayerClass.byId(data.getPlayerClass()).equals(PlayerClass.NONE)) {
            return;
        }
        data.setPlayerClass(cls.id);
        grantStartingGear(player, cls);
        player.sendSystemMessage(Component.literal("You are a " + cls.display + ".")
                .withStyle(cls.color, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal(cls.blurb).withStyle(ChatFormatting.GRAY));
        // Once a class is stored, ClassCombat no longer cancels this player's incoming damage,
        // which is why the warning follows.
        ClassCombat.announceProtectionEnded(player);
    }

    public static PlayerClass of(ServerPlayer player) {
        return PlayerClass.byId(player.getData(CFAttachments.PLAYER_DATA).getPlayerClass());
    }
}
