/*
 * Wraps a single mode string in a payload tagged with its own TYPE id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MovementPickPayload(String mode) implements CustomPacketPayload {
    public static final Type<MovementPickPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "movement_pick"));
    /**
     * The string is written as its UTF-8 byte length in a VarInt, followed by the bytes. The
     * library caps it at 32767 characters, so longer input fails to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MovementPickPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MovementPickPayload::mode,
            MovementPickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
