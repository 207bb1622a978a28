/*
 * A signal payload with no fields, told apart from the others only by its TYPE id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenTutorialPayload() implements CustomPacketPayload {
    public static final Type<OpenTutorialPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "open_tutorial"));
    /**
     * The unit codec gives a zero-byte body, and decoding always yields this same instance.
     * Because no bytes are read, the payload cannot carry any options without changing this codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTutorialPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenTutorialPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
