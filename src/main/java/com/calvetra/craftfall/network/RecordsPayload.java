/*
 * Pairs a deepest value with a list of best values: deepest is one VarInt, and the list is a
 * VarInt count followed by VarLongs.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RecordsPayload(int deepest, List<Long> bests) implements CustomPacketPayload {
    public static final Type<RecordsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "records"));

    /**
     * On the wire, deepest comes before bests. For example, deepest 3 with bests [10, 500] is 1 +
     * 1 + 1 + 2 bytes, five in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecordsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RecordsPayload::deepest,
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), RecordsPayload::bests,
            RecordsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
