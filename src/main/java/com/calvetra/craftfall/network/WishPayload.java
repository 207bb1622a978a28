/*
 * Sends the player's chosen wish to the server as one VarInt, and the record holds nothing else.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client→server: the chosen wish. */
public record WishPayload(int wish) implements CustomPacketPayload {

    public static final Type<WishPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "wish"));
    /**
     * A wish from 0 to 127 costs one byte. The codec does not check the value, so any int reaches
     * the server.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WishPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WishPayload::wish,
            WishPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
