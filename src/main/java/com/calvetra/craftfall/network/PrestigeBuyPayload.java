/*
 * Wraps a single slot number as a payload. The codec writes it as one VarInt and reads it back
 * into a new record.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PrestigeBuyPayload(int slot) implements CustomPacketPayload {
    public static final Type<PrestigeBuyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "prestige_buy"));

    /**
     * VarInt keeps small values short: a slot of 5 takes one byte, while a negative slot would
     * take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrestigeBuyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PrestigeBuyPayload::slot,
            PrestigeBuyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
