/*
 * Packages the contents of a summary screen: a title, a list of text lines, xp and cash as
 * VarLongs, and a wave number as a VarInt. Fields are encoded in declaration order and decoded in
 * the same order into the record constructor.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RushSummaryPayload(
        String title,
        List<String> lines,
        long xp,
        long cash,
        int wave
) implements CustomPacketPayload {
    public static final Type<RushSummaryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "rush_summary"));

    /**
     * Each line carries its own length prefix, so an empty line in the list still costs one byte
     * and survives the round trip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RushSummaryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RushSummaryPayload::title,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), RushSummaryPayload::lines,
            ByteBufCodecs.VAR_LONG, RushSummaryPayload::xp,
            ByteBufCodecs.VAR_LONG, RushSummaryPayload::cash,
            ByteBufCodecs.VAR_INT, RushSummaryPayload::wave,
            RushSummaryPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
