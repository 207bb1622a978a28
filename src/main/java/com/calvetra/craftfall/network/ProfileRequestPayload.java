/*
 * Wraps one requested profile slot as a payload whose body is a single VarInt.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ProfileRequestPayload(int slot) implements CustomPacketPayload {
    /**
     * The id craftfall:profile_request travels with the payload, so the receiving side can pick
     * this codec over the identically shaped delete and buy payloads.
     */
    public static final Type<ProfileRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "profile_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProfileRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ProfileRequestPayload::slot,
            ProfileRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
