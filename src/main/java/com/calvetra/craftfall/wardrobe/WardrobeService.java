/*
 * Moves a player's whole carried setup between their body and the WardrobeData attached to them.
 * Both store and swap first validate the request, then capture the body into a 41-stack list,
 * write it into a slot and clear the body. Swap then restores the chosen slot's stacks, and both
 * actions start the shared cooldown and resync the client. Rejected requests only send a chat
 * message and change nothing. The entry order (36 storage slots, head, chest, legs, feet, offhand)
 * is shared by capture and restore.
 */
package com.calvetra.craftfall.wardrobe;

import com.calvetra.craftfall.command.WardrobeCommand;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Carries a full setup — inventory + armour + offhand — between the player's
 * body and a wardrobe slot.
 */
public class WardrobeService {

    // --- helpers --------------------------------------------------------------------

    /** Order must match WardrobeData's 41 entries: 36 storage slots, head, chest, legs, feet, offhand. */
    private static List<ItemStack> capture(ServerPlayer player) {
        List<ItemStack> out = new ArrayList<>(WardrobeData.SIZE);
        // Copies are stored so that the wardrobe's stacks are not the same objects that clear and
        // later inventory changes act on.
        for (int i = 0; i < 36; i++) out.add(player.getInventory().getItem(i).copy());
        out.add(player.getItemBySlot(EquipmentSlot.HEAD).copy());
        out.add(player.getItemBySlot(EquipmentSlot.CHEST).copy());
        out.add(player.getItemBySlot(EquipmentSlot.LEGS).copy());
        out.add(player.getItemBySlot(EquipmentSlot.FEET).copy());
        out.add(player.getOffhandItem().copy());
        return out;
    }

    private static void clear(ServerPlayer player) {
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, ItemStack.EMPTY);
        for (var s : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            player.setItemSlot(s, ItemStack.EMPTY);
        }
        // The offhand is cleared through entry 0 of the inventory's offhand list.
        player.getInventory().offhand.set(0, ItemStack.EMPTY);
    }

    private static void restore(ServerPlayer player, List<ItemStack> stored) {
        for (int i = 0; i < 36; i++) {
            player.getInventory().setItem(i, i < stored.size() ? stored.get(i) : ItemStack.EMPTY);
        }
        var armour = new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int a = 0; a < 4; a++) {
            // Entries 36 to 39 follow the armour array order. A list shorter than 41 leaves the
            // missing pieces empty.
            int idx = 36 + a;
            player.setItemSlot(armour[a], idx < stored.size() ? stored.get(idx) : ItemStack.EMPTY);
        }
        player.getInventory().offhand.set(0, 40 < stored.size() ? stored.get(40) : ItemStack.EMPTY);
        // Marks the inventory dirty and pushes the open menu's changes, so the client sees the new
        // contents at once.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    // --- actions --------------------------------------------------------------------

    /** "Store in" {@code index}: save the current setup there, leaving the player empty. */
    public static void store(ServerPlayer player, int index) {
        WardrobeData data = player.getData(CFAttachments.WARDROBE);
        // The target slot must be empty; otherwise the capture below would overwrite the setup it
        // holds.
        if (!data.isEmpty(index)) {
            say(player, "That slot already holds a setup. Swap to it instead.", ChatFormatting.RED);
            return;
        }
        // The active slot holds the setup being worn, so it cannot take a stored one.
        if (index == data.active()) {
            say(player, "That slot belongs to the setup you are wearing.", ChatFormatting.RED);
            return;
        }
        long left = data.cooldownLeft();
        if (left > 0) {
            // secs rounds up, so 1500 ms remaining shows as 2s.
            say(player, "Wardrobe settles in " + secs(left) + "s.", ChatFormatting.RED);
            return;
        }
        // Capture must happen before clear, or an empty setup would be stored. The active index
        // does not change, so the now-empty body still counts as the active slot's setup.
        data.setSlot(index, capture(player));
        clear(player);
        data.startCooldown();
        say(player, "Stored into slot " + (index + 1) + ". You are carrying nothing now.", ChatFormatting.GOLD);
        sync(player);
    }

    /** "Swap to" {@code index}: store the current setup, take the other one out. */
    public static void swap(ServerPlayer player, int index) {
        WardrobeData data = player.getData(CFAttachments.WARDROBE);
        if (index == data.active()) {
            say(player, "You are already wearing that setup.", ChatFormatting.GRAY);
            return;
        }
        long left = data.cooldownLeft();
        if (left > 0) {
            say(player, "Wardrobe settles in " + secs(left) + "s.", ChatFormatting.RED);
            return;
        }
        List<ItemStack> carried = capture(player);
        // The copy is required because slot returns the live list, which setSlot(index, List.of())
        // empties two lines later. Without the copy, restore would hand the player nothing.
        List<ItemStack> incoming = new ArrayList<>(data.slot(index));
        // The carried setup goes into the current active slot before setActive moves the pointer,
        // so this write must stay ahead of that call.
        data.setSlot(data.active(), carried);
        data.setSlot(index, List.of()); // empty it
        data.setActive(index);
        data.startCooldown();
        clear(player);
        restore(player, incoming);
        say(player, "Swapped to slot " + (index + 1) + ".", ChatFormatting.GOLD);
        sync(player);
    }

    // --- util ------------------------------------------------------------------------

    private static long secs(long ms) {
        // Ceiling division: 1 ms gives 1, 1000 gives 1, and 1001 gives 2.
        return (ms + 999) / 1000;
    }

    private static void say(ServerPlayer player, String msg, ChatFormatting colour) {
        player.sendSystemMessage(Component.literal(msg).withStyle(colour));
    }

    private static void sync(ServerPlayer player) {
        // Runs only after a successful store or swap, never after a rejected request.
        StatSystem.syncHud(player);
        WardrobeCommand.send(player);
    }
}
