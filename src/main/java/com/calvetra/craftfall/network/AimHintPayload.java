/*
 * Sends one aim point as three 32-bit floats, x then y then z, with no other data, so
 * double-precision positions lose precision when packed in.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A single aim point (x, y, z). */
public record AimHintPayload(float x, float y, float z) implements CustomPacketPayload {

    public static final Type<AimHintPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "aim_hint"));

    /**
     * Each FLOAT takes four bytes, so every hint has a fixed twelve-byte body.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AimHintPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, AimHintPayload::x,
            ByteBufCodecs.FLOAT, AimHintPayload::y,
            ByteBufCodecs.FLOAT, AimHintPayload::z,
            AimHintPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
