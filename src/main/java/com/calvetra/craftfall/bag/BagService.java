package com.calvetra.craftfall.bag;

import com.calvetra.craftfall.abyss.AbyssRules;
import com.calvetra.craftfall.accessory.AccessorySlots;
import com.calvetra.craftfall.alchemy.PotionItem;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.shield.ShieldItem;
import com.calvetra.craftfall.talisman.TalismanItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The single source of truth for bag operations. The screen sends intents;
 *  this is what actually moves items, and it never trusts the client. */
public class BagService {

    /** Held slots: 9. */
    private static final int HOTBAR = 9;

    public static BagData of(ServerPlayer player) {
        return player.getData(CFAttachments.BAG);
    }

    /** Applies one action to a row of the bag view. */
    public static void act(ServerPlayer player, int row, int count, int action) {
        // Rows are rebuilt here, and the row index is matched against this fresh list. If the
        // client's view is older, the index may land on a different row.
        List<BagView.Row> rows = BagView.build(player);
        if (row < 0 || row >= rows.size()) return;
        BagView.Row r = rows.get(row);
        // Action 1 equips or unequips, 2 deletes, and any other value withdraws.
        switch (action) {
            case 1 -> {
                // A stored item is equipped, an equipped one comes back off.
                if (r.state() == BagView.STATE_STORED) equip(player, r.at());
                else unequip(player, r);
            }
            case 2 -> {
                // Only bag rows can be deleted; equipped items must come off first.
                if (r.source() == BagView.SRC_BAG) delete(player, r.at(), count);
                else player.displayClientMessage(Component.literal("Unequip it first.")
                        .withStyle(ChatFormatting.RED), true);
            }
            default -> {
                // Withdraw applies only to bag rows.
                if (r.source() == BagView.SRC_BAG) withdraw(player, r.at(), count);
            }
        }
    }

    /** Take an equipped thing off, putting it in the bag. */
    public static void unequip(ServerPlayer player, BagView.Row row) {
        // A bag row here is an active accessory: toggle it off.
        if (row.source() == BagView.SRC_BAG) {
            AccessorySlots.toggleId(player,
                    AccessorySlots.idOf(row.stack()),
                    row.stack().getHoverName().getString());
            sync(player);
            return;
        }
        Inventory inv = player.getInventory();
        ItemStack live = switch (row.source()) {
            case BagView.SRC_HOTBAR  -> inv.items.get(row.at());
            case BagView.SRC_OFFHAND -> inv.offhand.get(0);
            // For armour rows, row.at() is the EquipmentSlot ordinal that BagView wrote.
            default -> player.getItemBySlot(EquipmentSlot.values()[row.at()]);
        };
        if (live.isEmpty()) return;
        // The item goes in as a copy, and the slot is cleared only after the deposit succeeds.
        // With a full bag the item stays where it was.
        if (!deposit(player, live.copy())) {
            player.displayClientMessage(Component.literal("Your bag is full.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        switch (row.source()) {
            case BagView.SRC_HOTBAR  -> inv.items.set(row.at(), ItemStack.EMPTY);
            case BagView.SRC_OFFHAND -> inv.offhand.set(0, ItemStack.EMPTY);
            default -> player.setItemSlot(EquipmentSlot.values()[row.at()], ItemStack.EMPTY);
        }
        sync(player);
    }

    /** Equip whatever the row says belongs somewhere equipped. */
    public static void equip(ServerPlayer player, int slot) {
        BagData bag = of(player);
        if (slot < 0 || slot >= bag.size()) return;
        ItemStack preview = bag.items().get(slot);
        Item item = preview.getItem();

        // Equipping a potion drinks it.
        if (item instanceof PotionItem) {
            if (PotionService.tryDrink(player, preview)) {
                // The bag entry is taken only when the drink succeeds. A failed drink leaves the
                // potion stored.
                bag.take(slot, 1); // the flask is spent, not returned
            }
            sync(player);
            return;
        }

        // Accessories stay in the bag; equipping toggles them on or off.
        if (AccessorySlots.isSlotItem(preview)) {
            AccessorySlots.toggleId(player,
                    AccessorySlots.idOf(preview),
                    preview.getHoverName().getString());
            sync(player);
            return;
        }

        if (item instanceof ArmorItem armour) {
            EquipmentSlot equipTo = armour.getEquipmentSlot();
            // The worn stack is captured before setItemSlot replaces it, so it can go back into
            // the bag.
            ItemStack worn = player.getItemBySlot(equipTo);
            ItemStack newOne = bag.take(slot, 1);
            if (newOne.isEmpty()) return;
            player.setItemSlot(equipTo, newOne);
            // Whatever was worn goes back to the bag.
            if (!worn.isEmpty() && !bag.add(worn)) player.getInventory().placeItemBackInInventory(worn);
            sync(player);
            return;
        }
        if (item instanceof ShieldItem
                || (item instanceof AbyssRules.LightSource)) {
            ItemStack held = player.getOffhandItem();
            ItemStack newOne = bag.take(slot, 1);
            if (newOne.isEmpty()) return;
            player.getInventory().offhand.set(0, newOne);
            if (!held.isEmpty() && !bag.add(held)) player.getInventory().placeItemBackInInventory(held);
            sync(player);
            return;
        }
        // Anything else goes to the hotbar.
        withdraw(player, slot, 1);
    }

    /** Permanently removes up to {@code count} items from a bag entry. */
    public static void delete(ServerPlayer player, int slot, int count) {
        BagData bag = of(player);
        if (slot < 0 || slot >= bag.size()) return;
        ItemStack gone = bag.take(slot, count);
        if (gone.isEmpty()) return;
        player.displayClientMessage(Component.literal(
                "Discarded " + gone.getCount() + " " + gone.getHoverName().getString())
                .withStyle(ChatFormatting.DARK_GRAY), true);
        sync(player);
    }

    /** Adds a stack to the bag; false if it did not fit. */
    public static boolean deposit(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return true;
        return of(player).add(stack);
    }

    /** Bag to hotbar: the bag to equipped is {@link #equip}. Withdrawing
     *  moves only what the held slots can take, and what cannot go stays
     *  where it was. */
    public static void withdraw(ServerPlayer player, int slot, int count) {
        BagData bag = of(player);
        if (slot < 0 || slot >= bag.size()) return;
        ItemStack preview = bag.items().get(slot);
        // Room is measured before anything leaves the bag, so only what fits is taken.
        int room = hotbarRoomFor(player, preview);
        if (room <= 0) {
            player.displayClientMessage(Component.literal("All 9 held slots are full.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Only what fits in the held slots leaves the bag.
        int want = Math.min(Math.min(count, preview.getCount()), room);
        ItemStack out = bag.take(slot, want);
        if (out.isEmpty()) return;

        ItemStack leftover = placeInHotbar(player, out);
        // Room was counted beforehand, so any leftover is only a precaution. It goes back into the
        // bag.
        if (!leftover.isEmpty()) bag.add(leftover); // belt and braces: never lose it
        sync(player);
    }

    /** How many of a stack can go into the 9 held slots, counting partial
     *  room in stacks already there. */
    private static int hotbarRoomFor(ServerPlayer player, ItemStack stack) {
        Inventory inv = player.getInventory();
        int room = 0;
        for (int i = 0; i < HOTBAR; i++) {
            ItemStack slot = inv.items.get(i);
            // An empty slot counts the incoming item's full stack size. Nine empty slots for a
            // 64-stack item give 576.
            if (slot.isEmpty()) room += stack.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(slot, stack)) {
                room += Math.max(0, slot.getMaxStackSize() - slot.getCount());
            }
        }
        return room;
    }

    /** Put a stack into the player's first nine slots, merging first. */
    private static ItemStack placeInHotbar(ServerPlayer player, ItemStack stack) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < HOTBAR && !stack.isEmpty(); i++) {
            ItemStack slot = inv.items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                // Partial stacks of the same item are filled first; only then does the second pass
                // use empty slots.
                int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (move > 0) { slot.grow(move); stack.shrink(move); }
            }
        }
        for (int i = 0; i < HOTBAR && !stack.isEmpty(); i++) {
            if (inv.items.get(i).isEmpty()) {
                // An oversized stack is split into max-size pieces across several empty slots.
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack put = stack.copy();
                put.setCount(move);
                inv.items.set(i, put);
                stack.shrink(move);
            }
        }
        return stack;
    }

    /**
     * Every ten ticks, talismans in the held slots and everything in the
     * ordinary inventory beyond them move to the bag.
     */
    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        // Every 10 ticks is twice a second.
        if (event.getServer().getTickCount() % 10 != 0) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            Inventory inv = player.getInventory();

            // Talismans in the held slots move to the bag.
            for (int i = 0; i < HOTBAR && i < inv.items.size(); i++) {
                ItemStack slot = inv.items.get(i);
                // On success deposit() has already zeroed the stack. The slot is still reset to
                // EMPTY.
                if (!slot.isEmpty() && slot.getItem() instanceof TalismanItem && deposit(player, slot)) {
                    inv.items.set(i, ItemStack.EMPTY);
                }
            }

            // Everything beyond the held slots moves to the bag; what does
            // not fit stays until there is room.
            for (int i = HOTBAR; i < inv.items.size(); i++) {
                ItemStack slot = inv.items.get(i);
                // When deposit fails the stack is left untouched, so it stays in the inventory and
                // is retried on a later pass.
                if (!slot.isEmpty() && deposit(player, slot)) {
                    inv.items.set(i, ItemStack.EMPTY);
                }
            }
            // This syncs every online player on every pass, whether or not anything moved.
            sync(player);
        }
    }

    /** Auto-pickup follows the same rule the tick enforces: a talisman, and
     *  anything with no room in the held slots, goes to the bag instead of
     *  the inventory, and the item entity is removed. */
    @SubscribeEvent
    public void onPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItemEntity().getItem();
        if (stack.isEmpty()) return;
        boolean talisman = stack.getItem() instanceof TalismanItem;
        // A whole stack goes to the bag even when the hotbar has room for only part of it.
        if (talisman || hotbarRoomFor(player, stack) < stack.getCount()) {
            if (deposit(player, stack.copy())) {
                // Discarding the entity and refusing pickup stops the normal pickup from also
                // giving the item. If the deposit fails, pickup continues as usual.
                event.getItemEntity().discard();
                event.setCanPickup(TriState.FALSE);
                sync(player);
            }
        }
    }

    public static void sync(ServerPlayer player) {
        CFNetwork.sendBag(player);
    }
}
