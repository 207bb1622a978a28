/*
 * Requests a claim for one bestiary entry, named by a single UTF-8 string id under the
 * craftfall:bestiary_claim type.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Claim request for a bestiary entry by id. */
public record BestiaryClaimPayload(String id) implements CustomPacketPayload {

    public static final Type<BestiaryClaimPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "bestiary_claim"));

    /**
     * The id is sent as given, with no check that it names a known entry, and an empty string
     * still decodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BestiaryClaimPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, BestiaryClaimPayload::id,
            BestiaryClaimPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
