/*
 * Persists the server-wide market as one SavedData record in the overworld's data storage. It
 * holds listings by id, the shards, items and crafting materials owed to each owner, per-seller
 * cap records, trade escrow, and quarantined records that failed to decode. get returns the stored
 * instance, building it with the no-argument constructor when no save exists or with load when one
 * does. load rebuilds the maps from NBT and save writes them back. Escrow written by save is
 * folded into the pending maps on the next load, so nothing sits in escrow after a reload, and
 * records that fail to parse are rewritten on every save.
 */
package com.calvetra.craftfall.market;

import net.minecraft.world.level.saveddata.SavedData;

/**
 * The whole market, one save. Listings persist across restarts.
 */
public class MarketData extends SavedData {

    /**
     * Key the record is stored under in the overworld data storage, and so the name of its save
     * file.
     */
    private static final String ID = "craftfall_market";

    /**
     * One market listing; every field is final, so changing a price or item means replacing the
     * entry in active.
     */
    public static final class Listing {
        public final long id;
        public final String owner;
        public final java.util.UUID sellerUuid;
        public final String sellerName;
        public final net.minecraft.world.item.ItemStack stack;
        public final long price;
        public final long created;

        /**
         * Package-private, so listings can be created only within this package, as load does here.
         */
        Listing(long id, String owner, java.util.UUID sellerUuid,
                String sellerName, net.minecraft.world.item.ItemStack stack,
                long price, long created) {
            this.id = id;
            this.owner = owner;
            this.sellerUuid = sellerUuid;
            this.sellerName = sellerName;
            this.stack = stack;
            this.price = price;
            this.created = created;
        }

    }

    /** id → listing. */
    final java.util.Map<Long, Listing> active = new java.util.LinkedHashMap<>();
    /** owner → shards waiting to be paid out */
    final java.util.Map<String, Long> pendingShards = new java.util.HashMap<>();
    /** owner → items waiting to be handed over */
    final java.util.Map<String, java.util.List<net.minecraft.world.item.ItemStack>>
            pendingItems = new java.util.HashMap<>();
    /**
     * Next listing id to hand out; load clamps the saved value to at least 1.
     */
    long nextId = 1;

    /** Items pulled for a trade not yet accepted. */
    final java.util.Map<String, java.util.List<net.minecraft.world.item.ItemStack>>
            tradeEscrow = new java.util.HashMap<>();
    /** crafting materials pulled for a trade not yet accepted, per side */
    final java.util.Map<String, java.util.Map<String, Long>>
            tradeMaterialEscrow = new java.util.HashMap<>();
    /** crafting materials owed, per owner */
    final java.util.Map<String, java.util.Map<String, Long>>
            pendingMaterials = new java.util.HashMap<>();
    /** seller → two-element cap record */
    final java.util.Map<java.util.UUID, long[]> shardCap = new java.util.HashMap<>();

    /** Records that failed to load: kept verbatim so one bad item never
     *  wipes the file and takes everyone's listings with it. */
    private final java.util.List<net.minecraft.nbt.Tag> quarantine =
            new java.util.ArrayList<>();

    /**
     * computeIfAbsent uses the Factory's constructor for a fresh market and load for an existing
     * save, then keeps the instance, so repeated calls return the same object.
     */
    public static MarketData get(net.minecraft.server.MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MarketData::new, MarketData::load), ID);
    }

    private static MarketData load(net.minecraft.nbt.CompoundTag tag,
            net.minecraft.core.HolderLookup.Provider registries) {
        MarketData d = new MarketData();
        // A missing "next" key reads as 0 and becomes 1, as does any negative value; a saved 57
        // stays 57.
        d.nextId = Math.max(1, tag.getLong("next"));
        for (net.minecraft.nbt.Tag t
                : tag.getList("listings", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            net.minecraft.nbt.CompoundTag c = (net.minecraft.nbt.CompoundTag) t;
            // A listing whose item will not decode is quarantined, not
            // dropped: the raw record stays in the file for inspection.
            net.minecraft.world.item.ItemStack stack = net.minecraft.world
                    .item.ItemStack.parseOptional(registries,
                            c.getCompound("item"));
            // ItemStack.parseOptional yields an empty stack instead of throwing when the item tag
            // does not decode, and that empty result is what routes the whole record to
            // quarantine.
            if (stack.isEmpty()) {
                System.out.println("[Craftfall] market: listing "
                        + c.getLong("id") + " did not decode; quarantined,"
                        + " not deleted");
                d.quarantine.add(c.copy());
                continue;
            }
            java.util.UUID seller;
            // A missing seller key reads as an empty string, which UUID.fromString rejects, so
            // such listings are quarantined too, without the log line.
            try {
                seller = java.util.UUID.fromString(c.getString("seller"));
            } catch (IllegalArgumentException ex) {
                d.quarantine.add(c.copy());
                continue;
            }
            // Keyed by the stored id; if two records share an id, the later one's value replaces
            // the earlier.
            d.active.put(c.getLong("id"), new Listing(c.getLong("id"),
                    c.getString("owner"), seller,
                    c.getString("name"), stack, c.getLong("price"),
                    c.getLong("created")));
        }
        net.minecraft.nbt.CompoundTag shards = tag.getCompound("pending_shards");
        // Copied as stored, including zero or negative amounts; save writes back only positive
        // ones.
        for (String k : shards.getAllKeys()) {
            d.pendingShards.put(k, shards.getLong(k));
        }
        net.minecraft.nbt.CompoundTag items = tag.getCompound("pending_items");
        for (String k : items.getAllKeys()) {
            java.util.List<net.minecraft.world.item.ItemStack> list =
                    new java.util.ArrayList<>();
            for (net.minecraft.nbt.Tag t
                    : items.getList(k, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                net.minecraft.world.item.ItemStack s = net.minecraft.world.item
                        .ItemStack.parseOptional(registries,
                                (net.minecraft.nbt.CompoundTag) t);
                if (s.isEmpty()) {
                    net.minecraft.nbt.CompoundTag q =
                            new net.minecraft.nbt.CompoundTag();
                    // Wrapped with its owner key so the quarantined record still shows whose
                    // pending item it was.
                    q.putString("pending_owner", k);
                    q.put("item", t.copy());
                    d.quarantine.add(q);
                    continue;
                }
                list.add(s);
            }
            // An owner whose every item failed gets no entry rather than an empty list.
            if (!list.isEmpty()) {
                d.pendingItems.put(k, list);
            }
        }
        // Saved material escrow is folded into the pending materials,
        // together with what was already owed.
        for (String which : new String[]{"trade_mat_escrow", "pending_mats"}) {
            // Both maps are summed per owner and material: escrow {a: iron 3} with pending {a:
            // iron 2} loads as pendingMaterials {a: iron 5}. Zero and negative counts are skipped.
            net.minecraft.nbt.CompoundTag mt = tag.getCompound(which);
            for (String k : mt.getAllKeys()) {
                net.minecraft.nbt.CompoundTag per = mt.getCompound(k);
                for (String id : per.getAllKeys()) {
                    long n = per.getLong(id);
                    if (n > 0) {
                        d.pendingMaterials
                                .computeIfAbsent(k, x -> new java.util.HashMap<>())
                                .merge(id, n, Long::sum);
                    }
                }
            }
        }
        // Saved item escrow is folded into the pending items.
        net.minecraft.nbt.CompoundTag esc = tag.getCompound("trade_escrow");
        // Appended after any pending_items already loaded for the same owner, creating that
        // owner's list if needed.
        for (String k : esc.getAllKeys()) {
            for (net.minecraft.nbt.Tag t
                    : esc.getList(k, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                net.minecraft.world.item.ItemStack s = net.minecraft.world.item
                        .ItemStack.parseOptional(registries,
                                (net.minecraft.nbt.CompoundTag) t);
                if (s.isEmpty()) {
                    net.minecraft.nbt.CompoundTag q =
                            new net.minecraft.nbt.CompoundTag();
                    // Tagged trade_owner rather than pending_owner, so quarantined escrow items
                    // stay distinguishable from pending ones.
                    q.putString("trade_owner", k);
                    q.put("item", t.copy());
                    d.quarantine.add(q);
                    continue;
                }
                d.pendingItems
                        .computeIfAbsent(k, x -> new java.util.ArrayList<>())
                        .add(s);
            }
        }
        net.minecraft.nbt.CompoundTag cap = tag.getCompound("shard_cap");
        for (String k : cap.getAllKeys()) {
            try {
                // A missing "v" reads as an empty array, and any length other than 2 is dropped. A
                // key that is not a UUID throws IllegalArgumentException, and only that entry is
                // skipped.
                long[] v = cap.getCompound(k).getLongArray("v");
                if (v.length == 2) {
                    d.shardCap.put(java.util.UUID.fromString(k), v);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Records quarantined earlier carry over unchanged.
        for (net.minecraft.nbt.Tag t
                : tag.getList("quarantine", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            // Copies are stored, so the loaded tag is not shared with this instance.
            d.quarantine.add(t.copy());
        }
        return d;
    }

    /**
     * Writes owner → material → count, leaving out null or non-positive counts and any owner left
     * with none; load reads the same shape back.
     */
    private static net.minecraft.nbt.CompoundTag saveMats(
            java.util.Map<String, java.util.Map<String, Long>> src) {
        net.minecraft.nbt.CompoundTag out = new net.minecraft.nbt.CompoundTag();
        src.forEach((k, per) -> {
            net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
            per.forEach((id, n) -> {
                if (n != null && n > 0) {
                    c.putLong(id, n);
                }
            });
            if (!c.isEmpty()) {
                out.put(k, c);
            }
        });
        return out;
    }

    /**
     * Writes every map under the keys load reads. tradeEscrow and tradeMaterialEscrow go out as
     * trade_escrow and trade_mat_escrow, which load merges into pending items and materials rather
     * than restoring as escrow.
     */
    @Override
    public net.minecraft.nbt.CompoundTag save(net.minecraft.nbt.CompoundTag tag,
            net.minecraft.core.HolderLookup.Provider registries) {
        tag.putLong("next", nextId);
        net.minecraft.nbt.ListTag listings = new net.minecraft.nbt.ListTag();
        for (Listing l : active.values()) {
            net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
            c.putLong("id", l.id);
            c.putString("owner", l.owner);
            // Stored in string form, which load parses back with UUID.fromString.
            c.putString("seller", l.sellerUuid.toString());
            c.putString("name", l.sellerName);
            c.put("item", l.stack.save(registries));
            c.putLong("price", l.price);
            c.putLong("created", l.created);
            listings.add(c);
        }
        tag.put("listings", listings);
        net.minecraft.nbt.CompoundTag shards = new net.minecraft.nbt.CompoundTag();
        pendingShards.forEach((k, v) -> {
            // Zero and negative balances are dropped here, so they do not survive a reload.
            if (v > 0) shards.putLong(k, v);
        });
        tag.put("pending_shards", shards);
        net.minecraft.nbt.CompoundTag items = new net.minecraft.nbt.CompoundTag();
        pendingItems.forEach((k, list) -> {
            net.minecraft.nbt.ListTag lt = new net.minecraft.nbt.ListTag();
            for (net.minecraft.world.item.ItemStack s : list) {
                if (!s.isEmpty()) lt.add(s.save(registries));
            }
            // Empty stacks are skipped, and an owner with nothing left is omitted, matching load,
            // which creates entries only for non-empty lists.
            if (!lt.isEmpty()) items.put(k, lt);
        });
        tag.put("pending_items", items);
        net.minecraft.nbt.CompoundTag esc = new net.minecraft.nbt.CompoundTag();
        tradeEscrow.forEach((k, list) -> {
            net.minecraft.nbt.ListTag lt = new net.minecraft.nbt.ListTag();
            for (net.minecraft.world.item.ItemStack s : list) {
                if (!s.isEmpty()) lt.add(s.save(registries));
            }
            if (!lt.isEmpty()) esc.put(k, lt);
        });
        tag.put("trade_escrow", esc);
        tag.put("trade_mat_escrow", saveMats(tradeMaterialEscrow));
        tag.put("pending_mats", saveMats(pendingMaterials));
        net.minecraft.nbt.CompoundTag cap = new net.minecraft.nbt.CompoundTag();
        // Each seller's array sits in its own compound under "v", keyed by the UUID string,
        // matching the UUID parse and length-2 check in load.
        shardCap.forEach((k, v) -> {
            net.minecraft.nbt.CompoundTag c =
                    new net.minecraft.nbt.CompoundTag();
            c.putLongArray("v", v);
            cap.put(k.toString(), c);
        });
        tag.put("shard_cap", cap);
        net.minecraft.nbt.ListTag q = new net.minecraft.nbt.ListTag();
        // Quarantined records are written back as loaded, so they persist across every later save
        // and load.
        q.addAll(quarantine);
        tag.put("quarantine", q);
        return tag;
    }

}
