/*
 * Signals a bestiary data request with no body; only its type id identifies it.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request for bestiary data; carries no fields. */
public record BestiaryRequestPayload() implements CustomPacketPayload {

    public static final Type<BestiaryRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "bestiary_request"));

    /**
     * The unit codec writes zero bytes and decodes to this one instance. Encoding compares against
     * that instance, and the comparison passes because records with no components are all equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BestiaryRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new BestiaryRequestPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
