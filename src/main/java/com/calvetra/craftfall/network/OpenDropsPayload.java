/*
 * Carries no data; receiving a payload with this TYPE id is the whole message.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenDropsPayload() implements CustomPacketPayload {
    public static final Type<OpenDropsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "open_drops"));
    /**
     * Zero-byte body: the unit codec writes nothing and always decodes to the same stored
     * instance, so handlers cannot use object identity to tell messages apart.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDropsPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenDropsPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
