/*
 * Sends the material bags of an ongoing trade to the client as five lists: ids and amounts for
 * this player's side, ids and amounts for the partner's side, and a list of long values. Each id
 * list pairs by position with the amount list that follows it, and STREAM_CODEC keeps this field
 * order on both ends.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client sync of the material bags in a trade: my items+amounts, partner items+amounts, and the value list.
 */
public record TradeMaterialSyncPayload(List<String> myIds, List<Long> myAmounts, List<String> theirIds,
        List<Long> theirAmounts, List<Long> values) implements CustomPacketPayload {

    public static final Type<TradeMaterialSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "trade_material_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeMaterialSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), TradeMaterialSyncPayload::myIds,
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), TradeMaterialSyncPayload::myAmounts,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), TradeMaterialSyncPayload::theirIds,
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), TradeMaterialSyncPayload::theirAmounts,
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), TradeMaterialSyncPayload::values,
            TradeMaterialSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
