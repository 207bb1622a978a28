/*
 * Signals a giant toggle from client to server with no data, so the channel id alone carries the
 * meaning.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: toggle giant. */
public record ToggleGiantPayload() implements CustomPacketPayload {

    public static final Type<ToggleGiantPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "toggle_giant"));
    /**
     * unit writes zero bytes and decodes to this one instance. The unit codec requires the value
     * it encodes to equal that instance, and a record with no components always does.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleGiantPayload> STREAM_CODEC = StreamCodec.unit(new ToggleGiantPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
