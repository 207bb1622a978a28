/*
 * A fieldless payload whose meaning lies entirely in its TYPE id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenCruciblePayload() implements CustomPacketPayload {
    public static final Type<OpenCruciblePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "open_crucible"));
    /**
     * With no components, every instance equals this one, which the unit codec requires when
     * encoding. Decoding reads no bytes and returns the stored instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCruciblePayload> STREAM_CODEC =
            StreamCodec.unit(new OpenCruciblePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
