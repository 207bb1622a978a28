/*
 * Sends a list of ints, encoded as a VarInt count followed by one VarInt per entry.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenShopPayload(List<Integer> catalogueIndices) implements CustomPacketPayload {
    public static final Type<OpenShopPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "open_shop"));
    /**
     * For example, indices [3, 12] encode as 0x02 0x03 0x0C. The codec does no range check, so any
     * int, even a negative one, round-trips unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenShopPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), OpenShopPayload::catalogueIndices,
            OpenShopPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
