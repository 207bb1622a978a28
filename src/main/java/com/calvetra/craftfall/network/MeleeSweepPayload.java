/*
 * A fieldless signal payload: only its TYPE id travels, and receiving it is the whole message.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MeleeSweepPayload() implements CustomPacketPayload {
    public static final Type<MeleeSweepPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "melee_sweep"));
    /**
     * The unit codec writes no bytes and decodes to this one shared instance. Records without
     * components are all equal, so any instance passes its encode check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MeleeSweepPayload> STREAM_CODEC =
            StreamCodec.unit(new MeleeSweepPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
