/*
 * Runs the server side of the auction house. `handle` rejects tester profiles and players below
 * the level gate. It then dispatches one action and re-syncs the player's view. All actions share
 * `MarketData`: `active` maps listing ids to escrowed stacks, and `pendingShards` and
 * `pendingItems` hold payouts per owner key until COLLECT. Items move from inventory into a
 * listing, then to the buyer's inventory or a pending list. Shards move from the buyer into the
 * seller's pending balance. Every change calls `setDirty`.
 */
package com.calvetra.craftfall.market;

import com.calvetra.craftfall.alchemy.PotionData;
import com.calvetra.craftfall.network.MarketSyncPayload;
import com.calvetra.craftfall.profile.ProfileStore;
import com.calvetra.craftfall.profile.TesterProfiles;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authoritative auction house. Sell = escrow the whole stack for a
 * listing fee, buy = pay shards, the seller's proceeds (after collection tax)
 * and any overflow items wait under Collect. Each action validates the expected
 * item and re-syncs the {@link MarketData} view to the acting player.
 */
public final class MarketService {

    /**
     * REFRESH has no case in the switch, so it only falls through to `sync`. Unknown codes behave
     * the same way.
     */
    public static final int REFRESH = 0, BUY = 1, LIST = 2, CANCEL = 3, COLLECT = 4;
    public static final int REQUIRED_LEVEL = 25;
    /** Cap on simultaneous listings per character (owner key). */
    public static final int MAX_ACTIVE_PER_CHARACTER = 14;
    /**
     * Bounds how many listings one sync payload carries. A player's own listings are always added,
     * and other listings fill the rest up to this total.
     */
    private static final int SEND_CAP = 250;

    public static boolean unlocked(ServerPlayer p) {
        return p.getData(CFAttachments.PLAYER_DATA).getLevel() >= REQUIRED_LEVEL;
    }

    /** Characters are the active profile slots (key = uuid#slot). */
    public static String ownerKey(ServerPlayer p) {
        // Listings and payouts are keyed per profile slot, so each slot of one account sees its
        // own listings and pending payouts.
        int slot = ProfileStore.activeSlot(p.getServer(), p.getUUID());
        return p.getUUID() + "#" + slot;
    }

    /**
     * The tester and level rejections return before `sync`, so those players get no market
     * payload.
     */
    public static void handle(ServerPlayer p, int action, long listingId, int slot,
                              long price, String expectItem, int expectCount) {
        // Tester profiles can't use the Market at all.
        if (TesterProfiles.isTester(p)) {
            say(p, "Tester profiles can't use this. Switch to another profile.", true);
            return;
        }
        if (!unlocked(p)) { say(p, "The Market unlocks at level " + REQUIRED_LEVEL + ".", true); return; }
        switch (action) {
            case BUY -> buy(p, listingId, expectItem);
            case LIST -> list(p, slot, price, expectItem, expectCount);
            case CANCEL -> cancel(p, listingId);
            case COLLECT -> collect(p);
            default -> {}
        }
        // Runs after failed actions too, so a client holding a stale view gets the current state.
        sync(p);
    }

    private static void list(ServerPlayer p, int slot, long price, String expectItem, int expectCount) {
        MarketData d = MarketData.get(p.getServer());
        String owner = ownerKey(p);
        Inventory inv = p.getInventory();
        // Only indices 0 to 35 are accepted, which are the hotbar and main inventory.
        if (slot < 0 || slot >= 36) { say(p, "Pick an item from your inventory.", true); return; }
        if (price < MarketTax.MIN_PRICE || price > MarketTax.MAX_PRICE) {
            say(p, "Invalid price.", true);
            return;
        }
        ItemStack inSlot = inv.getItem(slot);
        if (inSlot.isEmpty()) { say(p, "That slot is empty.", true); return; }
        // Both identity and exact count must match what the client showed, so a stack that changed
        // or was split since the pick is refused.
        if (!idOf(inSlot).equals(expectItem) || inSlot.getCount() != expectCount) {
            say(p, "That item changed. Pick it again.", true);
            return;
        }
        // Cap on simultaneous listings per character.
        long mine = d.active.values().stream().filter(l -> l.owner.equals(owner)).count();
        if (mine >= MAX_ACTIVE_PER_CHARACTER) {
            say(p, "You already have " + MAX_ACTIVE_PER_CHARACTER + " listings.", true);
            return;
        }
        // For example, price 50 gives 20 per mille: (50*20+999)/1000 = 1 shard. Price 1000 gives
        // (1000*25+999)/1000 = 25 shards.
        long fee = MarketTax.listingFee(price);
        PlayerData pd = p.getData(CFAttachments.PLAYER_DATA);
        if (pd.getShards() < fee) {
            say(p, "Listing fee is " + fee + " shards.", true);
            return;
        }
        // Take the entire stack as one lot.
        ItemStack escrow = inv.removeItemNoUpdate(slot);
        inv.setChanged();
        if (escrow.isEmpty()) return;

        pd.addShards(-fee);
        // Post-increment hands out the current id and advances the counter, so each new listing
        // gets a fresh id.
        long id = d.nextId++;
        d.active.put(id, new MarketData.Listing(id, owner, p.getUUID(),
                p.getGameProfile().getName(), escrow, price, System.currentTimeMillis()));
        d.setDirty();
        say(p, "Listed " + escrow.getCount() + "x " + escrow.getHoverName().getString()
                + " for " + price + " shards (fee " + fee + ").", false);
        StatSystem.syncHud(p);
    }

    private static void buy(ServerPlayer p, long id, String expectItem) {
        MarketData d = MarketData.get(p.getServer());
        MarketData.Listing l = d.active.get(id);
        if (l == null) { say(p, "That listing is gone.", true); return; }
        // Compares the account UUID rather than the owner key, so the seller's other profile slots
        // can't buy the listing either.
        if (l.sellerUuid.equals(p.getUUID())) { say(p, "You can't buy your own listing.", true); return; }
        // Only item identity is checked here; count and price are not compared against the client.
        if (!idOf(l.stack).equals(expectItem)) { say(p, "That listing changed.", true); return; }

        PlayerData pd = p.getData(CFAttachments.PLAYER_DATA);
        if (pd.getShards() < l.price) { say(p, "Needs " + l.price + " shards.", true); return; }

        // Proceeds keep 1% tax rounded up. Price 100 gives tax (1000+999)/1000 = 1, so the seller
        // gets 99. Price 1 is tax-free and pays 1.
        d.active.remove(id);
        pd.addShards(-l.price);
        d.pendingShards.merge(l.owner, MarketTax.proceeds(l.price), Long::sum);

        ItemStack stack = l.stack;
        String name = stack.getHoverName().getString();
        int count = stack.getCount();
        // Name and count are read beforehand because this call can shrink the stack, possibly to
        // empty.
        p.getInventory().add(stack); // mutates stack down to the remainder
        if (!stack.isEmpty()) {
            // The leftover waits under the buyer's own owner key.
            d.pendingItems.computeIfAbsent(ownerKey(p), k -> new ArrayList<>()).add(stack);
            // In chat, so the purchase notice sent next on the action bar does not replace it.
            p.sendSystemMessage(Component.literal("Inventory full: the rest is waiting under Collect.")
                    .withStyle(ChatFormatting.GREEN));
        }
        d.setDirty();
        say(p, "Bought " + count + "x " + name + " for " + l.price + " shards.", false);
        StatSystem.syncHud(p);

        // Only an online seller is messaged. The lookup is by account UUID, so the message arrives
        // whichever slot is active.
        ServerPlayer seller = p.getServer().getPlayerList().getPlayer(l.sellerUuid);
        if (seller != null) {
            seller.sendSystemMessage(Component.literal("Market: your " + name + " sold for "
                    + l.price + " shards. Collect it in M > Market.").withStyle(ChatFormatting.GOLD));
        }
    }

    private static void cancel(ServerPlayer p, long id) {
        MarketData d = MarketData.get(p.getServer());
        MarketData.Listing l = d.active.get(id);
        // An id owned by another slot of the same account is treated as gone. A repeated cancel
        // finds no listing and ends here.
        if (l == null || !l.owner.equals(ownerKey(p))) {
            say(p, "That listing is gone.", true); // idempotent double-cancel
            return;
        }
        d.active.remove(id);
        // The escrowed stack goes to pending items, not straight back into the inventory.
        d.pendingItems.computeIfAbsent(l.owner, k -> new ArrayList<>()).add(l.stack);
        d.setDirty();
        say(p, "Listing cancelled. The item is waiting under Collect (the fee is not refunded).", false);
    }

    private static void collect(ServerPlayer p) {
        MarketData d = MarketData.get(p.getServer());
        String owner = ownerKey(p);

        // Removing the entry before crediting means a repeated collect finds nothing. A null or
        // non-positive balance is dropped silently.
        Long shards = d.pendingShards.remove(owner);
        if (shards != null && shards > 0) {
            p.getData(CFAttachments.PLAYER_DATA).addShards(shards);
            say(p, "Collected " + shards + " shards.", false);
        }

        // Each stack is added in turn, and only the parts that did not fit are stored back.
        List<ItemStack> items = d.pendingItems.remove(owner);
        if (items != null) {
            List<ItemStack> left = new ArrayList<>();
            for (ItemStack s : items) {
                p.getInventory().add(s);
                if (!s.isEmpty()) left.add(s);
            }
            if (!left.isEmpty()) {
                d.pendingItems.put(owner, left);
                // In chat, so it does not replace the collected-shards notice on the action bar.
                p.sendSystemMessage(Component.literal("Inventory full: some items are still waiting.")
                        .withStyle(ChatFormatting.RED));
            }
        }
        // Marks the data dirty even when there was nothing to collect.
        d.setDirty();
        StatSystem.syncHud(p);
    }

    public static void sync(ServerPlayer p) {
        MarketData d = MarketData.get(p.getServer());
        String owner = ownerKey(p);

        // My listings first (always), then other listings from last to first, up to the send cap.
        List<MarketData.Listing> all = new ArrayList<>(d.active.values());
        List<MarketData.Listing> send = new ArrayList<>();
        for (MarketData.Listing l : all) if (l.owner.equals(owner)) send.add(l);
        for (int i = all.size() - 1; i >= 0 && send.size() < SEND_CAP; i--) {
            if (!all.get(i).owner.equals(owner)) send.add(all.get(i));
        }

        List<Long> ids = new ArrayList<>();
        List<ItemStack> stacks = new ArrayList<>();
        List<Long> prices = new ArrayList<>();
        List<String> sellers = new ArrayList<>();
        List<Integer> mine = new ArrayList<>();
        for (MarketData.Listing l : send) {
            ids.add(l.id);
            // Copies are sent so the payload does not share the escrowed stacks.
            stacks.add(l.stack.copy());
            prices.add(l.price);
            sellers.add(l.sellerName);
            // 1 marks this character's own listings and 0 marks the rest.
            mine.add(l.owner.equals(owner) ? 1 : 0);
        }

        List<ItemStack> pending = d.pendingItems.getOrDefault(owner, List.of());
        int pendingCount = 0;
        for (ItemStack s : pending) pendingCount += s.getCount();

        // Holds three values in order: pending shards, the total item count across pending stacks
        // (not the number of stacks), and the server-wide active listing count (not just those
        // sent).
        List<Long> meta = List.of(
                d.pendingShards.getOrDefault(owner, 0L),
                (long) pendingCount,
                (long) d.active.size());

        PacketDistributor.sendToPlayer(p, new MarketSyncPayload(ids, stacks, prices, sellers, mine, meta));
    }

    /** Variant-aware item identity. */
    private static String idOf(ItemStack s) {
        // Supplies the identity string that the client's expected item is compared against.
        return PotionData.identity(s);
    }

    /**
     * The `true` flag shows the text on the action bar, where a later message replaces an earlier
     * one. That is why some notices above go to chat instead.
     */
    private static void say(ServerPlayer p, String text, boolean error) {
        p.displayClientMessage(Component.literal(text)
                .withStyle(error ? ChatFormatting.RED : ChatFormatting.GREEN), true);
    }

    private MarketService() {}
}
