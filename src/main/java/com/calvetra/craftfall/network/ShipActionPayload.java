/*
 * Signals a single action with no data; only its type id is sent.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShipActionPayload() implements CustomPacketPayload {
    public static final Type<ShipActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "ship_action"));

    /**
     * The unit codec writes no bytes, and decoding returns the one shared instance. Encoding
     * requires the value to equal that instance, which every instance of this fieldless record
     * does.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipActionPayload> STREAM_CODEC =
            StreamCodec.unit(new ShipActionPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
