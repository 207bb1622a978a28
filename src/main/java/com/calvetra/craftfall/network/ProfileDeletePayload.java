/*
 * Wraps one profile slot index as a payload, encoded as a single VarInt and decoded back through
 * the record constructor.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ProfileDeletePayload(int slot) implements CustomPacketPayload {
    public static final Type<ProfileDeletePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "profile_delete"));

    /**
     * Has the same wire layout as the request payload, so only the TYPE id tells the two apart and
     * the id string must stay distinct.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProfileDeletePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ProfileDeletePayload::slot,
            ProfileDeletePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
