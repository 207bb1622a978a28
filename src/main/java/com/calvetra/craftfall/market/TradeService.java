/*
 * Runs player-to-player trades on the server, from a timed request through a shared offer window
 * to a ready-then-confirm swap. Client actions arrive as numbered codes through handle, which
 * routes them to the handshake, offer, lifecycle and commit methods and then resends the caller's
 * window. Pending requests and open sessions live in two in-memory maps, while offered items and
 * materials sit in MarketData escrow. Shards stay in the player's own data until commit and are
 * limited per rolling window. A tick handler expires requests, delivers queued materials and ends
 * sessions whose players left, died or changed character.
 */
package com.calvetra.craftfall.market;

import com.calvetra.craftfall.alchemy.PotionData;
import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.network.TradeMaterialSyncPayload;
import com.calvetra.craftfall.network.TradeSyncPayload;
import com.calvetra.craftfall.profile.TesterProfiles;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.world.Hardmode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player-to-player trading: a request/accept handshake, a shared trade
 * window, shard, item and material offers, and a confirmed swap. An open
 * trade's items sit in a server-side escrow so neither side is drained
 * if one of them disconnects mid-trade.
 */
public final class TradeService {

    /**
     * Most shards one account may send within one window; capLeft and recordSent measure usage
     * against it.
     */
    public static final long SHARD_CAP = 400;
    /**
     * Most item stacks one side may place in its offer; offered materials are not counted against
     * it.
     */
    public static final int MAX_STACKS = 9;
    /**
     * How long a request stays acceptable, in milliseconds, counted from when request stores it.
     */
    private static final long REQUEST_MS = 60_000;
    /** 1 day. The cap usage resets 24h after a player's first trade of
     *  the window. */
    private static final long WINDOW_MS = 86_400_000L;

    // Actions (payload wire values).
    public static final int REFRESH = 0, REQUEST = 1, ACCEPT = 2, DECLINE = 3,
            OFFER = 4, TAKE_BACK = 5, SHARDS = 6, READY = 7, CONFIRM = 8,
            CANCEL = 9, MAT_OFFER = 10, MAT_TAKE = 11;
    /**
     * Sent when an offered Hardmode material is refused, and also when valueProblem finds one
     * already in an offer.
     */
    private static final String HM_REFUSAL = "This player is unable to receive that item, please try another.";

    /**
     * One participant's half of a session. offer and mats are the very list and map stored in
     * MarketData's escrow under key, so edits here are what gets persisted. shards is only a
     * promise, checked against the player's balance at commit.
     */
    private static final class Side {
        final UUID uuid;
        final String key, name;
        final List<ItemStack> offer;
        final Map<String, Long> mats;
        /**
         * Amount this side intends to send; nothing is deducted until commit.
         */
        long shards;
        /**
         * ready is toggled by ready() after a value check; confirm can only be set while both
         * sides are ready, and changed clears all four flags.
         */
        boolean ready, confirm;

        Side(UUID uuid, String key, String name, List<ItemStack> offer,
                Map<String, Long> mats) {
            this.uuid = uuid;
            this.key = key;
            this.name = name;
            this.offer = offer;
            this.mats = mats;
        }
    }

    /**
     * SESSIONS maps both players' UUIDs to the same instance, so either player finds it.
     */
    private static final class Session {
        final Side a, b;

        Session(Side a, Side b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Returns b for any UUID that is not a's, so callers pass only UUIDs they looked up in
         * SESSIONS.
         */
        Side me(UUID u) {
            return a.uuid.equals(u) ? a : b;
        }

        Side them(UUID u) {
            return a.uuid.equals(u) ? b : a;
        }
    }

    /** target -> (requester -> expiry), kept in memory only. */
    private static final Map<UUID, Map<UUID, Long>> REQUESTS = new HashMap<>();
    /** player -> active session (both sides index the same object). */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * Entry point for every client trade action. Testers and players for whom
     * MarketService.unlocked is false are stopped before routing, and testers get no message on
     * REFRESH. Every other path ends in sync, so the caller's window shows the outcome even after
     * a refusal. The parameters are read per action; expectItem, for example, carries the material
     * id for MAT_OFFER and MAT_TAKE.
     */
    public static void handle(ServerPlayer p, int action, String name,
            int slot, long amount, String expectItem, int expectCount) {
        if (TesterProfiles.isTester(p)) {
            if (action != REFRESH) say(p, "Tester profiles can't use "
                    + "this. Switch to another profile.", true);
            return;
        }
        if (!MarketService.unlocked(p)) {
            say(p, "Trading unlocks at level 25.", true);
            return;
        }
        switch (action) {
            case REQUEST -> request(p, name);
            case ACCEPT -> accept(p, name);
            case DECLINE -> decline(p, name);
            case OFFER -> offer(p, slot, expectItem, expectCount);
            case TAKE_BACK -> takeBack(p, slot);
            case SHARDS -> shards(p, amount);
            case MAT_OFFER -> offerMaterial(p, expectItem, amount);
            case MAT_TAKE -> takeMaterial(p, expectItem);
            case READY -> ready(p);
            case CONFIRM -> confirm(p);
            // Cancel ends the session for both players and returns all escrow; with no open
            // session it does nothing.
            case CANCEL -> {
                Session s = SESSIONS.get(p.getUUID());
                if (s != null) end(p.getServer(), s,
                        p.getGameProfile().getName() + " cancelled the trade.");
            }
            // Unknown action values also land here and only cause the sync below.
            default -> { /* refresh only */ }
        }
        // Runs even when the handler already synced, so the caller may receive the same update
        // twice.
        sync(p);
    }

    /* ---- Handshake ---- */

    private static void request(ServerPlayer p, String name) {
        MinecraftServer server = p.getServer();
        // The target is found by exact online name; an offline or mistyped name stops at the next
        // check.
        ServerPlayer target = server.getPlayerList().getPlayerByName(name);
        if (target == null) { say(p, "That player is not online.", true); return; }
        if (target.getUUID().equals(p.getUUID())) {
            say(p, "You can't trade with yourself.", true); return;
        }
        if (TesterProfiles.isTester(target)) {
            say(p, name + " can't trade on their current profile.", true);
            return;
        }
        if (!MarketService.unlocked(target)) {
            say(p, name + " hasn't unlocked trading yet (level 25).", true);
            return;
        }
        // A request reserves nothing, so accept repeats the session checks.
        if (SESSIONS.containsKey(p.getUUID())) {
            say(p, "Finish your current trade first.", true); return;
        }
        if (SESSIONS.containsKey(target.getUUID())) {
            say(p, name + " is already trading.", true); return;
        }
        // A repeat request from the same player overwrites the earlier expiry, restarting the 60
        // second clock; requests from several players to one target coexist in its inner map.
        REQUESTS.computeIfAbsent(target.getUUID(), k -> new HashMap<>())
                .put(p.getUUID(), System.currentTimeMillis() + REQUEST_MS);
        say(p, "Trade request sent to " + name + ".", false);
        target.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                p.getGameProfile().getName() + " wants to trade. Open M > Trading to accept.")
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        // Pushes the new incoming request into the target's window at once.
        sync(target);
    }

    private static void accept(ServerPlayer p, String name) {
        MinecraftServer server = p.getServer();
        ServerPlayer sender = server.getPlayerList().getPlayerByName(name);
        Map<UUID, Long> mine = REQUESTS.get(p.getUUID());
        // Expiry is null when the sender is offline, p has no request map or no entry exists; all
        // three read as expired. A listed but outdated entry is removed below.
        Long expiry = sender == null || mine == null ? null
                : mine.get(sender.getUUID());
        if (expiry == null || expiry < System.currentTimeMillis()) {
            say(p, "That request has expired.", true);
            if (mine != null && sender != null) mine.remove(sender.getUUID());
            return;
        }
        // Reached only with a valid expiry, so sender is non-null here.
        if (SESSIONS.containsKey(p.getUUID()) || SESSIONS.containsKey(sender.getUUID())) {
            say(p, "One of you is already trading.", true); return;
        }
        // Drops the accepted request and any opposite request p had sent the sender, so neither
        // can be accepted later.
        mine.remove(sender.getUUID());
        Map<UUID, Long> theirs = REQUESTS.get(sender.getUUID());
        if (theirs != null) theirs.remove(p.getUUID());

        MarketData d = MarketData.get(server);
        // The requester becomes side a and the accepter side b; commit and end treat both the same
        // way.
        Side sa = side(d, sender);
        Side sb = side(d, p);
        Session s = new Session(sa, sb);
        SESSIONS.put(sa.uuid, s);
        SESSIONS.put(sb.uuid, s);
        d.setDirty();
        // Only the sender is synced here; handle syncs p after this returns.
        sync(sender);
    }

    /** Opens a side, recovering any stale escrow from a previous session. */
    private static Side side(MarketData d, ServerPlayer p) {
        // key identifies the character, which is why commit and the tick handler compare it with
        // the live player's key.
        String key = MarketService.ownerKey(p);
        List<ItemStack> list = new ArrayList<>();
        // Installing a fresh list returns whatever was left under this key; non-empty leftovers go
        // to pendingItems rather than being dropped.
        List<ItemStack> old = d.tradeEscrow.put(key, list);
        if (old != null && !old.isEmpty()) {
            d.pendingItems.computeIfAbsent(key, k -> new ArrayList<>()).addAll(old);
        }
        // Same recovery for any unconfirmed material escrow.
        Map<String, Long> mats = new HashMap<>();
        Map<String, Long> oldMats = d.tradeMaterialEscrow.put(key, mats);
        // Leftover material amounts are queued through owe, which skips non-positive ones.
        if (oldMats != null) oldMats.forEach((id, n) -> owe(d, key, id, n));
        // The Side holds the same list and map just stored, so escrow and offer never diverge.
        return new Side(p.getUUID(), key, p.getGameProfile().getName(), list, mats);
    }

    private static void decline(ServerPlayer p, String name) {
        ServerPlayer sender = p.getServer().getPlayerList().getPlayerByName(name);
        Map<UUID, Long> mine = REQUESTS.get(p.getUUID());
        // The request is removed only when the sender is online, since it is found by name;
        // otherwise it stays until the tick handler expires it.
        if (mine != null && sender != null) mine.remove(sender.getUUID());
        if (sender != null) {
            say(sender, p.getGameProfile().getName() + " declined your trade.", true);
        }
    }

    /* ---- Offers ---- */

    private static void offer(ServerPlayer p, int slot, String expectItem,
            int expectCount) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        Side me = s.me(p.getUUID());
        // Only the 36 main inventory slots, 0 to 35, can be offered.
        if (slot < 0 || slot >= 36) return;
        if (me.offer.size() >= MAX_STACKS) {
            say(p, "At most " + MAX_STACKS + " stacks.", true); return;
        }
        ItemStack inSlot = p.getInventory().getItem(slot);
        // expectItem and expectCount are what the client displayed; if idOf or the count differs,
        // the slot changed since then and nothing moves.
        if (inSlot.isEmpty() || !idOf(inSlot).equals(expectItem)
                || inSlot.getCount() != expectCount) {
            say(p, "That item changed. Pick it again.", true); return;
        }
        // The whole stack leaves the inventory into the escrow list, and setChanged then marks the
        // inventory modified.
        ItemStack taken = p.getInventory().removeItemNoUpdate(slot);
        p.getInventory().setChanged();
        if (taken.isEmpty()) return;
        me.offer.add(taken);
        // Every offer edit goes through changed, which clears readiness and confirmation on both
        // sides.
        changed(p.getServer(), s);
    }

    private static void takeBack(ServerPlayer p, int index) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        Side me = s.me(p.getUUID());
        // index is a position in the offer list, not an inventory slot.
        if (index < 0 || index >= me.offer.size()) return;
        ItemStack back = me.offer.remove(index);
        // give puts the stack back in the live inventory and queues any part that does not fit.
        give(p.getServer(), me.key, p, back);
        changed(p.getServer(), s);
    }

    private static void shards(ServerPlayer p, long amount) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        Side me = s.me(p.getUUID());
        long have = p.getData(CFAttachments.PLAYER_DATA).getShards();
        long left = capLeft(MarketData.get(p.getServer()), p.getUUID());
        // Negative amounts get the same message as excessive ones; zero is accepted and clears the
        // shard offer.
        if (amount < 0 || amount > have) {
            say(p, "You don't have that many shards.", true); return;
        }
        // Example: with a cap of 400 and 150 already sent this window, capLeft is 250, so 300 is
        // refused and 250 accepted. The amount replaces any earlier one rather than adding to it.
        if (amount > left) {
            say(p, "Daily shard trade limit: " + left + " left.", true);
            return;
        }
        me.shards = amount;
        changed(p.getServer(), s);
    }

    /* ---- Material offers ----
     *
     * An offered material moves out of the bank into the offer escrow,
     * and a trade falling apart returns exactly what left. Hardmode
     * materials enter an offer only when the other side has Hardmode
     * unlocked. */

    private static net.minecraft.world.item.Item materialById(String id) {
        // Scans CFMaterials.all and compares registry keys as strings; any id not found yields
        // null, which callers skip.
        if (id == null || id.isEmpty()) return null;
        for (net.minecraft.world.item.Item i : CFMaterials.all()) {
            if (BuiltInRegistries.ITEM.getKey(i).toString().equals(id)) return i;
        }
        return null;
    }

    private static void offerMaterial(ServerPlayer p, String id, long amount) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        Side me = s.me(p.getUUID());
        net.minecraft.world.item.Item item = materialById(id);
        // Unknown ids and non-positive amounts return silently, leaving handle to resync.
        if (item == null || amount <= 0) return;
        // Hardmode gate: refuse (notification, no item lost) if the
        // other side can't receive Hardmode materials.
        ServerPlayer receiver = p.getServer().getPlayerList()
                .getPlayer(s.them(p.getUUID()).uuid);
        // An offline partner counts the same as one without Hardmode unlocked.
        if (TradeValue.isHardmode(item)
                && (receiver == null || !Hardmode.isUnlocked(receiver))) {
            say(p, HM_REFUSAL, true);
            return;
        }
        // Out of the bank; the exact amount comes back if the trade dies.
        if (!MaterialBank.take(p, item, amount)) {
            say(p, "You don't have that many.", true); return;
        }
        // Offering the same material twice adds the amounts, so a later takeMaterial returns the
        // sum.
        me.mats.merge(id, amount, Long::sum);
        StatSystem.syncMaterials(p);
        changed(p.getServer(), s);
    }

    private static void takeMaterial(ServerPlayer p, String id) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        Side me = s.me(p.getUUID());
        // The whole offered amount of that material comes back; there is no partial withdrawal.
        Long n = me.mats.remove(id);
        if (n == null || n <= 0) return;
        giveMaterial(p.getServer(), me.key, p, id, n);
        changed(p.getServer(), s);
    }

    /** Credits materials to an owner: live if online, else
     *  queued to pending. */
    private static void giveMaterial(MinecraftServer server, String key,
            ServerPlayer online, String id, long n) {
        if (n <= 0) return;
        net.minecraft.world.item.Item item = materialById(id);
        // Credits live only when the online player is alive and still on the character owning key;
        // an id that no longer resolves also falls through, so the amount is kept by id in the
        // queue.
        if (item != null && online != null && online.isAlive()
                && MarketService.ownerKey(online).equals(key)) {
            MaterialBank.addExact(online, item, n);
            StatSystem.syncMaterials(online);
            return;
        }
        owe(MarketData.get(server), key, id, n);
    }

    /** Queues exact amounts for an offline owner (same recovery as items). */
    private static void owe(MarketData d, String key, String id, long n) {
        if (n <= 0) return;
        // Amounts add up per id, so queued grants of 5 and 7 of one material become 12; the tick
        // handler later drains them for a matching online player.
        d.pendingMaterials.computeIfAbsent(key, k -> new HashMap<>())
                .merge(id, n, Long::sum);
        d.setDirty();
    }

    /* ---- Value + ready/confirm lifecycle ----
     *
     * Both sides must be "ready" (which checks the value) and then both
     * must Confirm. An offer change returns the trade to editing; an
     * (un)ready clears both confirmations. */

    private static double worth(Side side) {
        // Sums TradeValue.ofStack per stack plus perUnit times amount per material; ids that no
        // longer resolve add nothing, and shards are not counted.
        double total = 0;
        for (ItemStack st : side.offer) total += TradeValue.ofStack(st);
        for (var e : side.mats.entrySet()) {
            net.minecraft.world.item.Item item = materialById(e.getKey());
            if (item != null) total += TradeValue.perUnit(item) * e.getValue();
        }
        return total;
    }

    /** Human reason the trade is blocked on value, or null when fine. */
    private static String valueProblem(MinecraftServer server, Session s) {
        // Hardmode recheck covers both sides.
        for (Side giver : new Side[]{s.a, s.b}) {
            Side taker = giver == s.a ? s.b : s.a;
            // A null receiver means the taker is offline, which counts as not unlocked.
            ServerPlayer receiver = server.getPlayerList().getPlayer(taker.uuid);
            for (String id : giver.mats.keySet()) {
                net.minecraft.world.item.Item item = materialById(id);
                if (item != null && TradeValue.isHardmode(item)
                        && (receiver == null || !Hardmode.isUnlocked(receiver))) {
                    return HM_REFUSAL;
                }
            }
        }
        // The value comparison runs only after both Hardmode checks pass; TradeValue.balanced
        // decides what is similar enough.
        double wa = worth(s.a), wb = worth(s.b);
        if (!TradeValue.balanced(wa, wb)) {
            return "The trade is too uneven (" + fmt(wa) + " vs " + fmt(wb)
                    + "). Both sides need to be of similar value.";
        }
        return null;
    }

    private static String fmt(double v) {
        // Whole values print without decimals and others with one, so 12.0 shows as 12 and 12.34
        // as 12.3.
        return v == Math.floor(v) ? String.valueOf((long) v)
                : String.format("%.1f", v);
    }

    /** Any change, including after Ready, returns both sides to editing. */
    private static void changed(MinecraftServer server, Session s) {
        // Clearing every flag means any edit by either side forces a fresh value check at Ready.
        s.a.ready = s.b.ready = s.a.confirm = s.b.confirm = false;
        // Marks MarketData dirty so the escrow change is saved.
        MarketData.get(server).setDirty();
        syncBoth(server, s);
    }

    private static void ready(ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        Side me = s.me(p.getUUID());
        // The value check runs where it blocks: at Ready.
        if (!me.ready) {
            String problem = valueProblem(p.getServer(), s);
            if (problem != null) { say(p, problem, true); return; }
        }
        me.ready = !me.ready;
        s.a.confirm = s.b.confirm = false; // a (un)ready always re-arms the trade
        syncBoth(p.getServer(), s);
    }

    private static void confirm(ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        // Confirm is ignored until both sides are ready; pressing again just sets the same flag.
        if (s == null || !s.a.ready || !s.b.ready) return;
        s.me(p.getUUID()).confirm = true;
        // The second confirmation runs commit at once, within this same action.
        if (s.a.confirm && s.b.confirm) {
            commit(p.getServer(), s);
        } else {
            syncBoth(p.getServer(), s);
        }
    }

    /* ---- Commit / end ---- */

    private static void commit(MinecraftServer server, Session s) {
        MarketData d = MarketData.get(server);
        ServerPlayer pa = server.getPlayerList().getPlayer(s.a.uuid);
        ServerPlayer pb = server.getPlayerList().getPlayer(s.b.uuid);
        // The value check again: nothing may move at an uneven price.
        String fail = null;
        // Everything is rechecked because state may change between Ready and the last Confirm:
        // presence, character, balances, the shard cap, inventory room and value.
        if (pa == null || pb == null) {
            fail = "A player left.";
        } else if (!MarketService.ownerKey(pa).equals(s.a.key)
                || !MarketService.ownerKey(pb).equals(s.b.key)) {
            fail = "A player switched character.";
        } else {
            PlayerData da = pa.getData(CFAttachments.PLAYER_DATA);
            PlayerData db = pb.getData(CFAttachments.PLAYER_DATA);
            if (da.getShards() < s.a.shards || db.getShards() < s.b.shards) {
                fail = "Not enough shards.";
            } else if (s.a.shards > capLeft(d, s.a.uuid) || s.b.shards > capLeft(d, s.b.uuid)) {
                fail = "Daily shard trade limit reached.";
            } else if (freeSlots(pa) < s.b.offer.size()
                    || freeSlots(pb) < s.a.offer.size()) {
                // Incoming items must have room to land in the inventory.
                fail = "Not enough free inventory space.";
            } else {
                fail = valueProblem(server, s);
            }
        }
        if (fail != null) {
            // On failure every flag resets and escrow stays put, so both players can adjust and
            // try again.
            s.a.ready = s.b.ready = s.a.confirm = s.b.confirm = false;
            if (pa != null) say(pa, "Trade not completed: " + fail, true);
            if (pb != null) say(pb, "Trade not completed: " + fail, true);
            syncBoth(server, s);
            return;
        }
        // Teardown the session and its escrow, then move the goods.
        SESSIONS.remove(s.a.uuid);
        SESSIONS.remove(s.b.uuid);
        d.tradeEscrow.remove(s.a.key);
        d.tradeEscrow.remove(s.b.key);
        d.tradeMaterialEscrow.remove(s.a.key);
        d.tradeMaterialEscrow.remove(s.b.key);
        PlayerData da = pa.getData(CFAttachments.PLAYER_DATA);
        PlayerData db = pb.getData(CFAttachments.PLAYER_DATA);
        // Shards move directly between balances, and the sent amount is added to the sender's
        // window usage; a zero offer skips both.
        if (s.a.shards > 0) {
            da.addShards(-s.a.shards);
            db.addShards(s.a.shards);
            recordSent(d, s.a.uuid, s.a.shards);
        }
        if (s.b.shards > 0) {
            db.addShards(-s.b.shards);
            da.addShards(s.b.shards);
            recordSent(d, s.b.uuid, s.b.shards);
        }
        // Each stack goes to the other side's key; give queues any remainder to pending.
        for (ItemStack st : s.a.offer) give(server, s.b.key, pb, st);
        for (ItemStack st : s.b.offer) give(server, s.a.key, pa, st);
        // Materials credit exactly (side a's offer to b, and vice-versa),
        // with the same queued recovery if a side is not live anymore.
        s.a.mats.forEach((id, n) -> giveMaterial(server, s.b.key, pb, id, n));
        s.b.mats.forEach((id, n) -> giveMaterial(server, s.a.key, pa, id, n));
        // Clearing after crediting keeps the Side objects from holding amounts already paid out.
        s.a.mats.clear();
        s.b.mats.clear();
        d.setDirty();
        say(pa, "Trade with " + s.b.name + " complete.", false);
        say(pb, "Trade with " + s.a.name + " complete.", false);
        StatSystem.syncHud(pa);
        StatSystem.syncHud(pb);
        sync(pa);
        sync(pb);
    }

    /**
     * Dissolves a session without a swap: each side gets back its own items and materials, live if
     * its owner is present and still on that character, otherwise queued. Offline owners are
     * handled too; only the message and sync are skipped. Shards need no return because none were
     * taken.
     */
    private static void end(MinecraftServer server, Session s, String reason) {
        MarketData d = MarketData.get(server);
        SESSIONS.remove(s.a.uuid);
        SESSIONS.remove(s.b.uuid);
        d.tradeEscrow.remove(s.a.key);
        d.tradeEscrow.remove(s.b.key);
        d.tradeMaterialEscrow.remove(s.a.key);
        d.tradeMaterialEscrow.remove(s.b.key);
        for (Side side : new Side[]{s.a, s.b}) {
            ServerPlayer owner = server.getPlayerList().getPlayer(side.uuid);
            for (ItemStack st : side.offer) give(server, side.key, owner, st);
            side.offer.clear();
            side.mats.forEach((id, n) -> giveMaterial(server, side.key, owner, id, n));
            side.mats.clear();
            if (owner != null) {
                say(owner, reason, true);
                sync(owner);
            }
        }
        d.setDirty();
    }

    /** Hands a stack to its owner: live if online, with whatever does not
     *  fit (or everything, if offline) queued to pending. */
    private static void give(MinecraftServer server, String key,
            ServerPlayer online, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Inventory.add shrinks the passed stack by what it places, so afterwards the stack holds
        // only the remainder; an offline, dead or switched owner skips the add and the whole stack
        // is queued.
        if (online != null && MarketService.ownerKey(online).equals(key)
                && online.isAlive()) {
            online.getInventory().add(stack);
        }
        if (!stack.isEmpty()) {
            MarketData d = MarketData.get(server);
            d.pendingItems.computeIfAbsent(key, k -> new ArrayList<>()).add(stack);
            d.setDirty();
        }
    }

    /**
     * Counts empty slots among the 36 main slots only; armor and offhand slots are not included.
     */
    private static int freeSlots(ServerPlayer p) {
        int free = 0;
        for (int i = 0; i < 36; i++) {
            if (p.getInventory().getItem(i).isEmpty()) free++;
        }
        return free;
    }

    private static long capLeft(MarketData d, UUID account) {
        long[] v = d.shardCap.get(account);
        // shardCap holds window start and amount sent. No record or an elapsed window gives the
        // full 400; otherwise the remainder, floored at 0, so a recorded 450 yields 0.
        if (v == null || System.currentTimeMillis() - v[0] >= WINDOW_MS) {
            return SHARD_CAP;
        }
        return Math.max(0, SHARD_CAP - v[1]);
    }

    /** Seconds until the account's shard-cap usage resets; 0 when no
     *  usage is recorded or the window has already passed. */
    private static long capResetSeconds(MarketData d, UUID account) {
        long[] v = d.shardCap.get(account);
        if (v == null) return 0;
        // Example: a window that began 3,600,000 ms ago leaves 82,800,000 ms, reported as 82,800
        // seconds; a passed window gives 0.
        long left = WINDOW_MS - (System.currentTimeMillis() - v[0]);
        return Math.max(0, left / 1000);
    }

    private static void recordSent(MarketData d, UUID account, long amount) {
        long now = System.currentTimeMillis();
        long[] v = d.shardCap.get(account);
        // The first send after expiry starts a new window at now, so the window is anchored to
        // that send. Later sends inside it add to v[1] in place, changing the array stored in the
        // map.
        if (v == null || now - v[0] >= WINDOW_MS) {
            d.shardCap.put(account, new long[]{now, amount});
        } else {
            v[1] += amount;
        }
    }

    /* ---- Maintenance ---- */

    public static final class Events {
        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            MinecraftServer server = event.getServer();
            // The handler runs after each server tick but does its work only on every tenth.
            if (server.getTickCount() % 10 != 0) return;
            long now = System.currentTimeMillis();
            // Requests expire; tell targets when one lapses unanswered.
            for (var e : REQUESTS.entrySet()) {
                // removeIf returns true only when it removed something, so a target is synced only
                // when its list shrank. Emptied inner maps remain in REQUESTS.
                if (e.getValue().values().removeIf(exp -> exp < now)) {
                    ServerPlayer target = server.getPlayerList().getPlayer(e.getKey());
                    if (target != null) sync(target);
                }
            }
            MarketData md = MarketData.get(server);
            // Drain materials queued to offline owners back into the bank.
            if (!md.pendingMaterials.isEmpty()) {
                // Only online players are drained, by their current owner key; queued amounts for
                // other keys wait until a matching player is online on a tenth tick.
                for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                    Map<String, Long> owed = md.pendingMaterials.remove(
                            MarketService.ownerKey(op));
                    if (owed == null) continue;
                    owed.forEach((id, n) -> {
                        net.minecraft.world.item.Item item = materialById(id);
                        if (item != null && n > 0) MaterialBank.addExact(op, item, n);
                    });
                    StatSystem.syncMaterials(op);
                    md.setDirty();
                }
            }
            // A trade dies if either side dies, disconnects or switched
            // character: escrow goes back to the original owner.
            for (Session s : new HashSet<>(SESSIONS.values())) {
                ServerPlayer pa = server.getPlayerList().getPlayer(s.a.uuid);
                ServerPlayer pb = server.getPlayerList().getPlayer(s.b.uuid);
                boolean broken = pa == null || pb == null || !pa.isAlive()
                        || !pb.isAlive()
                        || !MarketService.ownerKey(pa).equals(s.a.key)
                        || !MarketService.ownerKey(pb).equals(s.b.key);
                if (broken) {
                    end(server, s, "The trade was cancelled (a player left, "
                            + "died or switched character).");
                }
            }
        }
    }

    /* ---- Sync ---- */

    private static void syncBoth(MinecraftServer server, Session s) {
        // Only participants who are online receive an update.
        ServerPlayer pa = server.getPlayerList().getPlayer(s.a.uuid);
        ServerPlayer pb = server.getPlayerList().getPlayer(s.b.uuid);
        if (pa != null) sync(pa);
        if (pb != null) sync(pb);
    }

    /**
     * Builds one player's full window state and sends it as two payloads. Requests that have
     * expired or whose sender is offline are hidden here but not removed.
     */
    public static void sync(ServerPlayer p) {
        MinecraftServer server = p.getServer();
        MarketData d = MarketData.get(server);
        long now = System.currentTimeMillis();

        List<String> incoming = new ArrayList<>();
        Map<UUID, Long> mine = REQUESTS.get(p.getUUID());
        if (mine != null) {
            for (var e : mine.entrySet()) {
                ServerPlayer from = server.getPlayerList().getPlayer(e.getKey());
                if (from != null && e.getValue() >= now) {
                    incoming.add(from.getGameProfile().getName());
                }
            }
        }
        List<String> online = new ArrayList<>();
        for (ServerPlayer o : server.getPlayerList().getPlayers()) {
            if (!o.getUUID().equals(p.getUUID())) {
                online.add(o.getGameProfile().getName());
            }
        }
        Session s = SESSIONS.get(p.getUUID());
        List<ItemStack> myOffer = new ArrayList<>();
        List<ItemStack> theirOffer = new ArrayList<>();
        List<String> partner = new ArrayList<>();
        // Indices 7 and 8, remaining cap and seconds until reset, are filled even without a
        // session; indices 0 to 6 then stay 0.
        long[] m = new long[9];
        if (s != null) {
            Side me = s.me(p.getUUID());
            Side them = s.them(p.getUUID());
            // Stacks are copied so the payload holds its own instances rather than the escrowed
            // ones.
            for (ItemStack st : me.offer) myOffer.add(st.copy());
            for (ItemStack st : them.offer) theirOffer.add(st.copy());
            partner.add(them.name);
            // 0 session open, 1-2 shards, 3-4 ready, 5-6 confirm
            m[0] = 1;
            m[1] = me.shards;
            m[2] = them.shards;
            m[3] = me.ready ? 1 : 0;
            m[4] = them.ready ? 1 : 0;
            m[5] = me.confirm ? 1 : 0;
            m[6] = them.confirm ? 1 : 0;
        }
        m[7] = capLeft(d, p.getUUID());
        m[8] = capResetSeconds(d, p.getUUID());
        List<Long> meta = new ArrayList<>();
        for (long v : m) meta.add(v);
        PacketDistributor.sendToPlayer(p, new TradeSyncPayload(incoming,
                myOffer, theirOffer, meta, partner, online));
        // Material half: ids + amounts per side, plus the value numbers
        // (x10 fixed point) with a final balanced flag at index 2.
        List<String> myIds = new ArrayList<>(), theirIds = new ArrayList<>();
        List<Long> myAmts = new ArrayList<>(), theirAmts = new ArrayList<>(),
                values = new ArrayList<>();
        if (s != null) {
            Side me = s.me(p.getUUID());
            Side them = s.them(p.getUUID());
            me.mats.forEach((id, n) -> { myIds.add(id); myAmts.add(n); });
            them.mats.forEach((id, n) -> { theirIds.add(id); theirAmts.add(n); });
            // Example: a worth of 12.34 is sent as 123. Ids and amounts are added in the same
            // iteration, so equal indices describe one material; without a session all five lists
            // are empty.
            values.add(Math.round(worth(me) * 10));
            values.add(Math.round(worth(them) * 10));
            values.add(TradeValue.balanced(worth(me), worth(them)) ? 1L : 0L);
        }
        PacketDistributor.sendToPlayer(p, new TradeMaterialSyncPayload(
                myIds, myAmts, theirIds, theirAmts, values));
    }

    private static String idOf(ItemStack s) {
        return PotionData.identity(s);
    }

    private static void say(ServerPlayer p, String text, boolean error) {
        // The true flag shows the text in the action bar, red for errors and green otherwise.
        p.displayClientMessage(net.minecraft.network.chat.Component.literal(text)
                .withStyle(error ? net.minecraft.ChatFormatting.RED
                        : net.minecraft.ChatFormatting.GREEN), true);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private TradeService() {}
}
