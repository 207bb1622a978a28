/*
 * Sends the alchemy book as a list of recipe strings followed by a pinned count as a
 * variable-length int. The count travels separately from the list, and nothing here checks it
 * against the list size.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Alchemy book: the recipe entries plus how many of them are pinned. */
public record AlchemyBookPayload(List<String> recipes, int pinnedCount) implements CustomPacketPayload {

    public static final Type<AlchemyBookPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "alchemy_book"));

    /**
     * List first, then count; a pinned count above recipes.size() still decodes as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlchemyBookPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AlchemyBookPayload::recipes,
            ByteBufCodecs.VAR_INT, AlchemyBookPayload::pinnedCount,
            AlchemyBookPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
