/*
 * Sends a recipe index and a count as two VAR_INTs on the craftfall:craft_request channel, written
 * and read back in that order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request to craft {@code count} of the recipe at {@code recipeIndex}. */
public record CraftRequestPayload(int recipeIndex, int count) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CraftRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "craft_request"));

    /**
     * VAR_INT keeps small numbers short: an index of 3 and a count of 64 take one byte each, while
     * 300 takes two. The codec also accepts negative values, at five bytes each.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CraftRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CraftRequestPayload::recipeIndex,
            ByteBufCodecs.VAR_INT, CraftRequestPayload::count,
            CraftRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
