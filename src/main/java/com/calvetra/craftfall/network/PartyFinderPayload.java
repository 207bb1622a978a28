/*
 * Holds four lists, three of strings and one of ints, which the composite codec writes as names,
 * leaders, sizes and online, in that order.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyFinderPayload(List<String> names, List<String> leaders, List<Integer> sizes,
                                 List<String> online) implements CustomPacketPayload {
    public static final Type<PartyFinderPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "party_finder"));
    /**
     * Each list carries its own VarInt length and the codec never compares them, so a reader that
     * pairs entries by index depends on the sender keeping them equal. Sizes are VarInts, so a
     * size of 4 costs one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyFinderPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PartyFinderPayload::names,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PartyFinderPayload::leaders,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), PartyFinderPayload::sizes,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PartyFinderPayload::online,
            PartyFinderPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
