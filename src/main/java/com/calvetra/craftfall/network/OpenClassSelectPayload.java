/*
 * Signals a single event with no data; the TYPE id alone identifies it, and the record has no
 * fields to send.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenClassSelectPayload() implements CustomPacketPayload {
    public static final Type<OpenClassSelectPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "open_class_select"));
    /**
     * Encoding writes nothing and decoding hands back this instance, so the body is zero bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenClassSelectPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenClassSelectPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
