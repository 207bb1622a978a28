/*
 * Carries a three-component float vector as a payload.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RangedAimPayload(float x, float y, float z) implements CustomPacketPayload {
    public static final Type<RangedAimPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "ranged_aim"));

    /**
     * FLOAT writes each component as four fixed bytes, so the body is always twelve bytes, read
     * back as x, y, z. NaN and infinite values are written as they are.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RangedAimPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, RangedAimPayload::x,
            ByteBufCodecs.FLOAT, RangedAimPayload::y,
            ByteBufCodecs.FLOAT, RangedAimPayload::z,
            RangedAimPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
