package com.calvetra.craftfall.craft;

import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Crafting costs cash plus materials. Ingredients are taken from the material
 * bank first, then the inventory, then the bag.
 */
public class CraftService {
    /** Most crafts a single request may perform. */
    public static final int MAX_BATCH = 4096;

    /**
     * Checks the gate, each input and cash. It does not check discovery or room for the output.
     */
    public static boolean canCraft(ServerPlayer player, CFRecipe recipe) {
        if (gatedReason(player, recipe) != null) return false;
        for (CFRecipe.Ingredient in : recipe.inputs()) {
            // Each ingredient is checked alone against the full count. The same item listed twice
            // is not summed.
            if (count(player, in.item().get()) < in.count()) return false;
        }
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        return data.getCash() >= recipe.cashCost();
    }

    /**
     * Why a recipe is blocked beyond materials and cash, or null if it is not.
     * Duality recipes stay locked until the stronghold has been cleared.
     */
    public static String gatedReason(ServerPlayer player, CFRecipe recipe) {
        // Only recipes with duality_ outputs are gated here. All others return null.
        if (!isDuality(recipe)) return null;
        return player.getData(CFAttachments.PLAYER_DATA).getFirstKills()
                .contains("stronghold_cleared") ? null
                : "Vaskal still holds the Gauntlet.";
    }

    /** A duality recipe is one whose OUTPUT is a duality_ item. */
    private static boolean isDuality(CFRecipe recipe) {
        var key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(recipe.output().get());
        return key != null && key.getPath().startsWith("duality_");
    }

    /**
     * Craft up to {@code count} times in one click. Stops the moment anything runs short
     * (materials, cash, bag space) and reports what it DID make, so shift-click builds as
     * much as you can afford, right up to the limit.
     */
    public static void craft(ServerPlayer player, int index, int count) {
        // Clamped to 1..MAX_BATCH, so 0 or a negative count still crafts once and 10000 becomes
        // 4096.
        int want = Math.max(1, Math.min(MAX_BATCH, count));
        int made = 0;
        for (int i = 0; i < want; i++) {
            // Only the first attempt reports why it failed, so a batch that stops partway shows
            // the success message instead.
            if (!craftOnce(player, index, i == 0)) break;
            made++;
        }
        // Nothing was made, so there is no sound, message or sync.
        if (made == 0) return;
        CFRecipe recipe = CFRecipes.ALL.get(index);
        String name = new ItemStack(recipe.output().get()).getHoverName().getString();
        player.displayClientMessage(
                Component.literal(made == 1 ? "Crafted " + name : "Crafted " + made + "x " + name)
                        .withStyle(net.minecraft.ChatFormatting.GREEN), true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.6F, 1.4F);
        StatSystem.syncHud(player);
        StatSystem.syncMaterials(player);
        com.calvetra.craftfall.tutorial.TutorialService
                .noticeCraft(player, new ItemStack(recipe.output().get()));
    }

    public static void craft(ServerPlayer player, int index) { craft(player, index, 1); }

    /** One craft. Returns true if it happened (and consumed its inputs). */
    private static boolean craftOnce(ServerPlayer player, int index, boolean loud) {
        // An out-of-range index from the client is rejected here, before CFRecipes.ALL.get.
        if (index < 0 || index >= CFRecipes.ALL.size()) return false;
        CFRecipe recipe = CFRecipes.ALL.get(index);

        // Undiscovered recipes cannot be crafted — see RecipeUnlocks. Checked server-side.
        if (!RecipeUnlockService.visible(player, index)) {
            // Rescan what the player carries so the client's list catches up.
            RecipeUnlockService.refresh(player);
            if (loud) player.displayClientMessage(Component.literal("You haven't discovered that yet.")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }

        String gated = gatedReason(player, recipe);
        if (gated != null) {
            if (loud) player.displayClientMessage(Component.literal(gated)
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }

        // Checked before anything is taken, so the usual shortfall consumes nothing.
        if (!canCraft(player, recipe)) {
            if (loud) player.displayClientMessage(Component.literal("Not enough materials or cash.")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }

        // Consume each input, remembering what was taken so a failure below can refund it exactly.
        java.util.List<CFRecipe.Ingredient> paid = new java.util.ArrayList<>();
        for (CFRecipe.Ingredient in : recipe.inputs()) {
            if (!consume(player, in.item().get(), in.count())) {
                // Earlier inputs are returned when a later one cannot be taken.
                for (CFRecipe.Ingredient back : paid) refund(player, back.item().get(), back.count());
                if (loud) player.displayClientMessage(Component.literal("Missing materials.")
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
                return false;
            }
            paid.add(in);
        }
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        // Cash is taken after the materials, and a failure here refunds those materials.
        if (!data.trySpend(recipe.cashCost())) {
            for (CFRecipe.Ingredient back : paid) refund(player, back.item().get(), back.count());
            return false;
        }

        ItemStack out = new ItemStack(recipe.output().get(), recipe.outputCount());
        // Materials go to the material bank, anything else to the bag, then the inventory.
        // With no room anywhere the craft is refunded.
        if (!MaterialBank.deposit(player, out)) {
            if (!BagService.deposit(player, out)) {
                // Only the main inventory is checked, and only for a single slot that can take the
                // whole stack.
                if (!hasRoomFor(player, out)) {
                    if (loud) player.displayClientMessage(Component.literal("Your bag is full.")
                            .withStyle(net.minecraft.ChatFormatting.RED), true);
                    // Refund only what was actually consumed, so nothing vanishes.
                    for (CFRecipe.Ingredient back : paid) refund(player, back.item().get(), back.count());
                    data.addCash(recipe.cashCost());
                    return false;
                }
                player.getInventory().placeItemBackInInventory(out);
            } else {
                BagService.sync(player);
            }
        }

        // Counts one per craft, whatever the outputCount.
        com.calvetra.craftfall.quest.QuestService.progress(player, "craft", 1);

        // Crafting proves you know it — reveal this tier to you now.
        RecipeUnlockService.discover(player, new ItemStack(recipe.output().get()));
        RecipeUnlockService.sync(player);

        return true;
    }

    /** Bank, inventory and bag combined, for whether you can afford a craft. */
    public static int count(Player player, Item item) {
        // Summed as a long and clamped to Integer.MAX_VALUE, so huge bank counts can't overflow
        // the int result.
        long total = 0;
        // Materials held in the bank.
        if (player instanceof ServerPlayer banked && com.calvetra.craftfall.material.CFMaterials.isMaterial(item)) {
            total += com.calvetra.craftfall.material.MaterialBank.count(banked, item);
        }
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() == item) total += s.getCount();
        }
        // The server-side bag counts too.
        if (player instanceof ServerPlayer sp) {
            for (ItemStack s : BagService.of(sp).items()) {
                if (s.getItem() == item) total += s.getCount();
            }
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /** Take {amount} from the bank first, then loose inventory, then the bag. */
    private static boolean consume(ServerPlayer player, Item item, int amount) {
        // Checked across bank, inventory and bag combined before anything is removed.
        if (count(player, item) < amount) return false;
        int left = amount;
        if (com.calvetra.craftfall.material.CFMaterials.isMaterial(item)) {
            long banked = com.calvetra.craftfall.material.MaterialBank.count(player, item);
            int fromBank = (int) Math.min(left, banked);
            // If the bank take fails, left is unchanged and inventory and bag must cover the full
            // amount.
            if (fromBank > 0 && com.calvetra.craftfall.material.MaterialBank.take(player, item, fromBank)) {
                left -= fromBank;
            }
        }
        if (left == 0) return true;
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() == item) {
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
        // Fall back to the server bag.
        if (left > 0) {
            com.calvetra.craftfall.bag.BagData bag = BagService.of(player);
            // The bag is drained from its last slot backwards.
            for (int i = bag.size() - 1; i >= 0 && left > 0; i--) {
                ItemStack s = bag.items().get(i);
                if (s.getItem() == item) {
                    int take = Math.min(left, s.getCount());
                    ItemStack got = bag.take(i, take);
                    // Subtracts what take() actually returned, which may be less than asked.
                    left -= got.getCount();
                }
            }
            BagService.sync(player); // push the bag change to the client so counts/rows stay right
        }
        return left == 0;
    }

    /** Would this stack fit in the main inventory without spilling? Checks without placing anything. */
    private static boolean hasRoomFor(ServerPlayer player, ItemStack stack) {
        var inv = player.getInventory();
        // inv.items is the main inventory only, without armour or offhand slots.
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack slot = inv.items.get(i);
            if (slot.isEmpty()) return true;
            if (ItemStack.isSameItemSameComponents(slot, stack)
                    && slot.getCount() + stack.getCount() <= slot.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Give consumed items back: materials to the bank, anything else to the bag,
     * and to the inventory if the bag does not take it.
     */
    private static void refund(ServerPlayer player, Item item, int amount) {
        // Materials always go back to the bank, whatever is in the bag or inventory.
        if (com.calvetra.craftfall.material.CFMaterials.isMaterial(item)) {
            com.calvetra.craftfall.material.MaterialBank.addExact(player, item, amount);
        } else if (!BagService.deposit(player, new ItemStack(item, amount))) {
            player.getInventory().placeItemBackInInventory(new ItemStack(item, amount));
        } else {
            BagService.sync(player);
        }
    }

    private static int countInInventory(ServerPlayer player, Item item) {
        int total = 0;
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() == item) total += s.getCount();
        }
        return total;
    }
}
