/*
 * Carries a boolean and an id string, written as one byte for the boolean, then the string's
 * VarInt length and UTF-8 bytes.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PathwayPickPayload(boolean isClass, String id) implements CustomPacketPayload {
    public static final Type<PathwayPickPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "pathway_pick"));
    /**
     * The boolean comes first on the wire, so reordering these entries shifts every byte after it
     * and breaks decoding on the other side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PathwayPickPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PathwayPickPayload::isClass,
            ByteBufCodecs.STRING_UTF8, PathwayPickPayload::id,
            PathwayPickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
