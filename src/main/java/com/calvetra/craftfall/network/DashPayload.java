/*
 * Carries a flat dash direction as two floats under the craftfall:dash id, with facing() building
 * the zero vector that the record's own doc gives special meaning.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A dash in the {@code (dirX, dirZ)} world-flat direction. Both components zero stands for the
 * player's facing.
 */
public record DashPayload(float dirX, float dirZ) implements CustomPacketPayload {

    public static final Type<DashPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "dash"));

    /**
     * Each float is written as four raw bytes, so the components arrive exactly as sent; the codec
     * neither normalises the vector nor checks that it is finite.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DashPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, DashPayload::dirX,
            ByteBufCodecs.FLOAT, DashPayload::dirZ,
            DashPayload::new);

    public static DashPayload facing() {
        return new DashPayload(0f, 0f);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
