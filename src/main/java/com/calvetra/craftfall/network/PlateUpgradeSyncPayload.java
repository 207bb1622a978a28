/*
 * Carries the plate upgrade list over the network as six parallel lists, all written and read by
 * one composite codec built from list codecs for strings, ints and longs. Index i of every list
 * describes the same upgrade, and nothing here checks that the lists are the same length.
 */
package com.calvetra.craftfall.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Plate upgrades as parallel lists, one entry per upgrade: id, "name\ndesc" text, current level,
 * max level, cost of the next level (-1 maxed, -2 locked) and category.
 */
public record PlateUpgradeSyncPayload(List<String> ids, List<String> text, List<Integer> levels,
                                      List<Integer> max, List<Long> costs, List<String> cats)
        implements CustomPacketPayload {

    /**
     * The payload's identity under the craftfall namespace, which the network layer uses to pick
     * this record's codec.
     */
    public static final Type<PlateUpgradeSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "plate_upgrade_sync"));

    /**
     * Each list codec writes its element count before the elements, so every list is read back
     * with its own length.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, List<Integer>> INTS =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());
    /**
     * VAR_LONG carries the negative markers too, at full width.
     */
    private static final StreamCodec<ByteBuf, List<Long>> LONGS =
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list());

    /**
     * Fields are written and read in this exact order, so reordering these pairs changes the wire
     * format for both ends at once.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlateUpgradeSyncPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, PlateUpgradeSyncPayload::ids,
            STRINGS, PlateUpgradeSyncPayload::text,
            INTS, PlateUpgradeSyncPayload::levels,
            INTS, PlateUpgradeSyncPayload::max,
            LONGS, PlateUpgradeSyncPayload::costs,
            STRINGS, PlateUpgradeSyncPayload::cats,
            PlateUpgradeSyncPayload::new);

    /**
     * Returns the shared TYPE, so every instance is routed the same way.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
