/*
 * Keeps the list of worn accessory and talisman ids on the player's PLAYER_DATA attachment and
 * changes that list in place, so every method here reads and writes the same list. Ids are
 * compared after parsing with keyOf, so a bare path and its craftfall-namespaced form count as one
 * item, and toggleId stores the full namespaced form. toggleId enforces the slot limit and the
 * one-aura rule, reconcile drops ids whose item is no longer carried, and items and totalBonus
 * resolve stored ids back to registered items for AuraRuntime and stat code.
 */
package com.calvetra.craftfall.accessory;

import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.milestone.MilestoneData;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.talisman.TalismanBonus;
import com.calvetra.craftfall.talisman.TalismanItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The worn accessories and talismans, stored as item ids on the player's data.
 * {@link #totalBonus} sums their {@link TalismanBonus}es.
 */
public class AccessorySlots {

    /**
     * Checked only when a new id is added; removals never consult it.
     */
    public static final int MAX_SLOTS = 8;

    /**
     * Every change in this class goes through the list returned here, with no write-back step
     * afterwards.
     */
    public static List<String> equipped(ServerPlayer player) {
        return player.getData(CFAttachments.PLAYER_DATA).getAccessories();
    }

    public static boolean isEquipped(ServerPlayer player, AccessoryItem item) {
        // An id that cannot be parsed gives a null key, and such an item is never reported as
        // worn.
        ResourceLocation key = keyOf(item.id());
        if (key == null) {
            return false;
        }
        // Keys are compared rather than strings, so a stored "x" and "craftfall:x" both match.
        for (String id : equipped(player)) {
            if (key.equals(keyOf(id))) {
                return true;
            }
        }
        return false;
    }

    /** Equip it, or take it off if it is already worn. Tells the player which. */
    public static void toggle(ServerPlayer player, AccessoryItem item) {
        toggleId(player, item.id(), name(item));
    }

    /** Whether this stack can be worn at all - accessories and talismans. */
    public static boolean isSlotItem(ItemStack stack) {
        // Talismans are not AccessoryItems, so both type checks are needed for either kind to be
        // wearable.
        return stack.getItem() instanceof AccessoryItem
                || stack.getItem() instanceof TalismanItem;
    }

    /** The item id of any wearable stack - what the equipped list stores for both kinds. */
    public static String idOf(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key == null ? "" : key.toString();
    }

    public static boolean isEquippedStack(ServerPlayer player, ItemStack stack) {
        ResourceLocation mine = keyOf(idOf(stack));
        if (mine == null) {
            return false;
        }
        for (String id : equipped(player)) {
            if (mine.equals(keyOf(id))) {
                return true;
            }
        }
        return false;
    }

    public static void toggleId(ServerPlayer player, String id, String label) {
        List<String> slots = equipped(player);
        // An id that will not parse is ignored silently, and no message is sent.
        ResourceLocation key = keyOf(id);
        if (key == null) {
            return;
        }
        // The normalized form is what gets stored, for example "mask" becomes "craftfall:mask".
        String normal = key.toString();
        String existing = null;
        // The search matches by parsed key but remembers the exact stored string, so remove()
        // deletes the entry even if it was saved in bare form.
        for (String held : slots) {
            ResourceLocation k = keyOf(held);
            if (k != null && k.equals(key)) {
                existing = held;
                break;
            }
        }
        if (existing != null) {
            slots.remove(existing);
            player.displayClientMessage(Component.literal("Removed " + label).withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // This check runs before any aura is swapped out, so with all eight slots full a new aura
        // is refused even when the worn aura could have come off.
        if (slots.size() >= MAX_SLOTS) {
            player.displayClientMessage(Component.literal("All " + MAX_SLOTS + " slots are full.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // only one aura at a time: any aura already worn comes off before the new one goes on
        if (isAura(normal)) {
            // The loop walks a snapshot so that removing from slots inside it does not disturb the
            // iteration.
            for (String held : List.copyOf(slots)) {
                if (isAura(held)) {
                    slots.remove(held);
                    // The false flag sends this to chat rather than the action bar, so the
                    // "Equipped" overlay sent right after does not replace it.
                    player.displayClientMessage(Component.literal(
                            "Only one aura may be worn - " + labelOf(held) + " comes off.")
                            .withStyle(ChatFormatting.GRAY), false);
                }
            }
        }
        slots.add(normal);
        player.displayClientMessage(Component.literal("Equipped " + label).withStyle(ChatFormatting.GREEN), true);
    }

    /** True for accessories with an aura; plain accessories and talismans are not auras. */
    public static boolean isAura(String id) {
        ResourceLocation rl = keyOf(id);
        if (rl == null) {
            return false;
        }
        // The item registry returns its default entry for an unknown key, which is not an
        // AccessoryItem, so ids of removed items count as non-aura.
        Item item = BuiltInRegistries.ITEM.get(rl);
        return item instanceof AccessoryItem acc
                && acc.aura() != AccessoryItem.AuraType.NONE;
    }

    private static String labelOf(String id) {
        ResourceLocation rl = keyOf(id);
        if (rl == null) {
            return "that aura";
        }
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The fallback text covers ids that do not parse or that name a non-accessory item.
        return item instanceof AccessoryItem acc ? acc.label() : "that aura";
    }

    /**
     * One time only: bring any worn auras in line with the one-aura rule. The items
     * are not destroyed - they are taken off and can be worn one at a time.
     */
    public static void resetAurasOnce(ServerPlayer player) {
        MilestoneData mile = Milestones.of(player);
        // The milestone counter acts as a per-player flag; it is set before any removal, so the
        // pass runs at most once even when nothing is taken off.
        if (mile.get("aura_reset_v1") > 0L) {
            return;
        }
        mile.add("aura_reset_v1", 1L);
        List<String> slots = equipped(player);
        int removed = 0;
        // Iterates a copy because auras are removed from the live list during the loop.
        for (String held : List.copyOf(slots)) {
            if (isAura(held)) {
                slots.remove(held);
                removed++;
            }
        }
        if (removed > 0) {
            player.sendSystemMessage(Component.literal(
                    "Auras have changed: only one may be worn at a time. Yours "
                    + (removed == 1 ? "has" : "have") + " been taken off - your items are untouched. "
                    + "Put one back on in your bag.").withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Drop any worn item that is no longer carried in the inventory or the bag.
     */
    public static void reconcile(ServerPlayer player) {
        List<String> slots = equipped(player);
        if (slots.isEmpty()) {
            return;
        }
        // Lost ids are gathered first and removed after the scan, so the list is not modified
        // while it is being iterated.
        List<String> lost = new ArrayList<>();
        for (String id : slots) {
            ResourceLocation rl = keyOf(id);
            // An unparseable id can never be matched to a stack, so it always counts as lost and
            // gets cleared.
            if (rl == null) {
                lost.add(id);
                continue;
            }
            Item item = BuiltInRegistries.ITEM.get(rl);
            boolean held = false;
            // Inventory.items is the main inventory and hotbar; the bag is searched only when no
            // stack is found there.
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(item)) {
                    held = true;
                    break;
                }
            }
            if (!held) {
                for (ItemStack stack : BagService.of(player).items()) {
                    if (stack.is(item)) {
                        held = true;
                        break;
                    }
                }
            }
            if (!held) {
                lost.add(id);
            }
        }
        for (String id : lost) {
            // One message is sent per removed id, so losing two accessories shows the message
            // twice.
            slots.remove(id);
            player.displayClientMessage(Component.literal("An accessory left your inventory and came off.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Talismans and unknown ids are skipped, and the result follows the order of the equipped
     * list.
     */
    public static List<AccessoryItem> items(ServerPlayer player) {
        List<AccessoryItem> out = new ArrayList<>();
        for (String id : equipped(player)) {
            ResourceLocation rl = keyOf(id);
            if (rl == null) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item instanceof AccessoryItem a) {
                out.add(a);
            }
        }
        return out;
    }

    public static ResourceLocation keyOf(String id) {
        // A bare path gets the craftfall namespace, while an id that already has a colon is parsed
        // as is; tryParse returns null for malformed ids.
        return ResourceLocation.tryParse(id.contains(":") ? id : "craftfall:" + id);
    }

    /** Accessories and talismans both count. */
    public static TalismanBonus totalBonus(ServerPlayer player) {
        // Two passes: accessories come from items(), then talismans are picked out of the same id
        // list; an id resolves to one kind or the other, so none is counted twice.
        TalismanBonus total = TalismanBonus.none();
        for (AccessoryItem a : items(player)) {
            total = total.plus(a.bonus());
        }
        for (String id : equipped(player)) {
            ResourceLocation key = keyOf(id);
            if (key == null) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.get(key);
            if (item instanceof TalismanItem t) {
                total = total.plus(t.getBonus());
            }
        }
        return total;
    }

    private static String name(AccessoryItem item) {
        // Toggle messages use the item's translated display name, while labelOf uses the label()
        // field.
        return item.getDescription().getString();
    }
}
