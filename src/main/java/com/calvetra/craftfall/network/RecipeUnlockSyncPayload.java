/*
 * Sends a list of discovered entries as strings; the body is a VarInt count followed by each
 * string.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RecipeUnlockSyncPayload(List<String> discovered) implements CustomPacketPayload {
    public static final Type<RecipeUnlockSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "recipe_unlocks"));

    /**
     * An empty list encodes as the single byte 0 and decodes to an empty list. Duplicates are
     * written as many times as they appear.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeUnlockSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), RecipeUnlockSyncPayload::discovered,
            RecipeUnlockSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
