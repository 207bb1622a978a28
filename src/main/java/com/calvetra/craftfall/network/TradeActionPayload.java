/*
 * Sends one trade action from client to server as six fields: an int action code, a target name, a
 * slot, a long amount, and the item and count the client expects. STREAM_CODEC writes them in
 * component order and rebuilds the record from them in the same order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client→server trade-flow action, with the target name, slot, amount and the expected item and count.
 */
public record TradeActionPayload(int action, String name, int slot, long amount,
                                 String expectItem, int expectCount) implements CustomPacketPayload {

    public static final Type<TradeActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "trade_action"));
    /**
     * VAR_INT places no range on action or slot, so any int decodes for them. amount uses
     * VAR_LONG, so values beyond the int range still fit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TradeActionPayload::action,
            ByteBufCodecs.STRING_UTF8, TradeActionPayload::name,
            ByteBufCodecs.VAR_INT, TradeActionPayload::slot,
            ByteBufCodecs.VAR_LONG, TradeActionPayload::amount,
            ByteBufCodecs.STRING_UTF8, TradeActionPayload::expectItem,
            ByteBufCodecs.VAR_INT, TradeActionPayload::expectCount,
            TradeActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
