/*
 * Moves two bestiary maps, kill counts and claimed values keyed by entry id, across the network as
 * three parallel lists. of flattens the maps on the sending side, and asMap and claimedMap rebuild
 * them on the receiving side, where LinkedHashMap keeps the list order. The kills map decides
 * which ids appear.
 */
package com.calvetra.craftfall.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Bestiary kill counts and claimed values, as parallel lists keyed by id. */
public record BestiarySyncPayload(List<String> ids, List<Integer> counts, List<Integer> claimed)
        implements CustomPacketPayload {

    public static final Type<BestiarySyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "bestiary_sync"));

    /**
     * Shared list codecs, typed on plain ByteBuf because strings and ints need no registry access;
     * composite still accepts them on the registry buffer.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, List<Integer>> INTS =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());

    public static final StreamCodec<RegistryFriendlyByteBuf, BestiarySyncPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, BestiarySyncPayload::ids,
            INTS, BestiarySyncPayload::counts,
            INTS, BestiarySyncPayload::claimed,
            BestiarySyncPayload::new);

    /**
     * Ids come only from kills, in its iteration order, and an id missing from claimedMap gets 0
     * while one only in claimedMap is dropped. Example: kills {zombie=5, spider=2} with claimed
     * {zombie=1} gives ids [zombie, spider], counts [5, 2] and claimed [1, 0].
     */
    public static BestiarySyncPayload of(Map<String, Integer> kills, Map<String, Integer> claimedMap) {
        List<String> ids = new ArrayList<>(kills.size());
        List<Integer> counts = new ArrayList<>(kills.size());
        List<Integer> claimed = new ArrayList<>(kills.size());
        for (Map.Entry<String, Integer> e : kills.entrySet()) {
            ids.add(e.getKey());
            counts.add(e.getValue());
            claimed.add(claimedMap.getOrDefault(e.getKey(), 0));
        }
        return new BestiarySyncPayload(ids, counts, claimed);
    }

    /**
     * Pairs ids with claimed values up to the shorter list, so a length mismatch truncates rather
     * than throwing, and a repeated id keeps its last value.
     */
    public Map<String, Integer> claimedMap() {
        Map<String, Integer> out = new LinkedHashMap<>();
        int n = Math.min(ids.size(), claimed.size());
        for (int i = 0; i < n; i++) out.put(ids.get(i), claimed.get(i));
        return out;
    }

    /**
     * Same rebuild as claimedMap but with counts; ids [a, b, c] with counts [4, 7] yields {a=4,
     * b=7}.
     */
    public Map<String, Integer> asMap() {
        Map<String, Integer> out = new LinkedHashMap<>();
        int n = Math.min(ids.size(), counts.size());
        for (int i = 0; i < n; i++) out.put(ids.get(i), counts.get(i));
        return out;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
