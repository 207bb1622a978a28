package com.calvetra.craftfall.bag;

import com.calvetra.craftfall.accessory.AccessorySlots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** A snapshot of everything the player is carrying, for the client to draw. */
public class BagView {

    // ── Row states ────────────────────────────────────────────────────
    public static final int STATE_STORED = 0;  // in the bag
    public static final int STATE_HELD   = 1;  // a held slot, 1-9
    public static final int STATE_WORN   = 2;  // armour, off-hand, or an active accessory

    public static final int MAX_HELD = 9;

    /** Where an item physically is right now, so an action applies to the
     *  right slot. Sending a bare slot index is not enough on its own: held,
     *  worn and stored are three different inventories. */
    public static final int SRC_BAG = 0, SRC_HOTBAR = 1, SRC_ARMOUR = 2, SRC_OFFHAND = 3;

    /**
     * at is the hotbar index, the EquipmentSlot ordinal for armour, 0 for the off-hand, or the bag
     * index.
     */
    public record Row(ItemStack stack, int state, int source, int at) { }

    /** Hotbar, worn armour, off-hand and bag in one list, in that order. */
    public static List<Row> build(ServerPlayer player) {
        List<Row> rows = new ArrayList<>();
        Inventory inv = player.getInventory();

        // Held: the hotbar (slots 0-8).
        for (int i = 0; i <  MAX_HELD; i++) {
            ItemStack s = inv.items.get(i);
            // Rows hold copies, so changing a row's stack never touches the live item.
            if (!s.isEmpty()) rows.add(new Row(s.copy(), STATE_HELD, SRC_HOTBAR, i));
        }
        for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack s = player.getItemBySlot(slot);
            // unequip reads the slot back through EquipmentSlot.values()[at], so the ordinal is
            // stored here.
            if (!s.isEmpty()) rows.add(new Row(s.copy(), STATE_WORN, SRC_ARMOUR, slot.ordinal()));
        }
        ItemStack off = player.getOffhandItem();
        if (!off.isEmpty()) rows.add(new Row(off.copy(), STATE_WORN, SRC_OFFHAND, 0));

        List<ItemStack> stored = BagService.of(player).items();
        for (int i = 0; i < stored.size(); i++) {
            ItemStack s = stored.get(i);
            // An active accessory stays in the bag but shows as worn.
            boolean active = AccessorySlots.isSlotItem(s)
                    && AccessorySlots.isEquippedStack(player, s);
            // i is the index into the bag's own list, which take, withdraw and delete use.
            rows.add(new Row(s.copy(), active ? STATE_WORN : STATE_STORED, SRC_BAG, i));
        }
        return rows;
    }

    /** How many of the nine held slots are carrying something. */
    public static int heldCount(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < MAX_HELD; i++) if (!player.getInventory().items.get(i).isEmpty()) n++;
        return n;
    }
}
