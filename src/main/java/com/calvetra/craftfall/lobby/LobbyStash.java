package com.calvetra.craftfall.lobby;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.calvetra.craftfall.bag.BagService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory, put away while they are in the hub and handed back on the way out.
 *
 * <p>A stash is <b>held</b> between {@link #stash} and {@link #restore}. {@code restore} leaves
 * the stash held when not every stack found a home, so the next hop retries.
 */
public class LobbyStash {

    /**
     * All three fields are optional, so a missing tag decodes as an empty stash that is not held.
     */
    public static final Codec<LobbyStash> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("items", List.of())
                    .forGetter((LobbyStash d) -> d.items),
            Codec.BOOL.optionalFieldOf("held", Boolean.FALSE)
                    .forGetter((LobbyStash d) -> d.held),
            // Parallel to "items": the inventory slot each stack came from.
            Codec.INT.listOf().optionalFieldOf("at", List.of())
                    .forGetter((LobbyStash d) -> d.at))
            .apply(inst, (items, held, at) -> new LobbyStash(items, held, at)));

    /** Stashed stacks, and in parallel the inventory slot each came from (-1 for none). */
    private final List<ItemStack> items = new ArrayList<>();
    /**
     * This list may be shorter than items after decoding, and restore treats a missing slot as -1.
     */
    private final List<Integer> at = new ArrayList<>();

    private boolean held;

    public LobbyStash() {}

    public LobbyStash(List<ItemStack> items, boolean held, List<Integer> at) {
        // Stacks are copied, so later changes to the caller's stacks do not reach the stash.
        for (ItemStack stack : items) this.items.add(stack.copy());
        this.at.addAll(at);
        this.held = held;
    }

    public boolean isHeld() { return held; }

    /** How many stacks are currently set aside. */
    public int size() { return items.size(); }

    /**
     * Put everything the player carries aside, remembering each stack's slot, and clear the
     * inventory. Does nothing if something is already held.
     *
     * @return false if a stash was already held, true if this call took one.
     */
    public boolean stash(ServerPlayer player) {
        // Refusing a second stash keeps the first one from being overwritten and lost.
        if (held) return false;
        Inventory inv = player.getInventory();
        items.clear();
        at.clear();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            // The copy is taken before clearContent empties the live stacks.
            items.add(stack.copy());
            at.add(i);
        }
        inv.clearContent();
        held = true;
        return true;
    }

    /**
     * Hand the stash back. Each stack goes into the slot it came from if that slot is empty; the
     * rest go to the first free main slot, then the bag. Whatever still does not fit stays held.
     */
    public void restore(ServerPlayer player) {
        if (!held) return;
        Inventory inv = player.getInventory();
        // These are working copies. items and at are rebuilt at the end.
        List<ItemStack> out = new ArrayList<>(items);
        List<Integer> spots = new ArrayList<>(at);
        List<ItemStack> homeless = new ArrayList<>();

        // Original slots are filled first, so no stack loses its own slot to another stack's
        // free-slot search.
        for (int i = 0; i < out.size(); i++) {
            ItemStack stack = out.get(i);
            if (stack.isEmpty()) continue;
            int slot = i < spots.size() ? spots.get(i) : -1;
            // An out-of-range or occupied original slot sends the stack on to the fallback passes.
            if (slot >= 0 && slot < inv.getContainerSize() && inv.getItem(slot).isEmpty()) {
                inv.setItem(slot, stack.copy());
            } else {
                homeless.add(stack.copy());
            }
        }

        List<ItemStack> stillHomeless = new ArrayList<>();
        for (ItemStack stack : homeless) {
            // The scan repeats for each stack, because each placement fills a slot. Only main
            // slots are used, never armour or offhand.
            int free = firstFreeMainSlot(player);
            if (free >= 0) {
                inv.setItem(free, stack);
                continue;
            }
            stillHomeless.add(stack);
        }

        List<ItemStack> stuck = new ArrayList<>();
        for (ItemStack stack : stillHomeless) {
            // A stack the bag rejects stays for the stash.
            if (!BagService.deposit(player, stack)) stuck.add(stack);
        }

        inv.setChanged();
        if (!stuck.isEmpty()) {
            // Keep what found no home, so nothing is lost.
            items.clear();
            at.clear();
            for (ItemStack stack : stuck) {
                items.add(stack);
                // Leftovers lose their slot, so the next restore sends them down the free-slot
                // path.
                at.add(-1);
            }
            held = true;
            player.sendSystemMessage(Component.literal("Your inventory and bag are both full, so " + stuck.size()
                    + " stack(s) are still being held safely. Make room, then use /cf lobby and come back to collect them.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Everything was placed, so the stash is emptied and released.
        items.clear();
        at.clear();
        held = false;
    }

    private static int firstFreeMainSlot(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            if (inv.items.get(i).isEmpty()) return i;
        }
        return -1;
    }

}
