/*
 * Carries potion display data as five parallel lists, written to the buffer in field order (icons,
 * names, details, remaining, totals) and rebuilt through the canonical constructor in the same
 * order. Each list has its own count prefix, so the lists only share a length if whoever builds
 * the payload keeps them that way.
 */
package com.calvetra.craftfall.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record PotionSyncPayload(
        List<ItemStack> icons,
        List<String> names,
        List<String> details,
        List<Integer> remaining,
        List<Integer> totals
) implements CustomPacketPayload {
    public static final Type<PotionSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "potion_sync"));

    /**
     * Shared list codecs, each reused for two fields. Each writes a VarInt count and then every
     * element in turn.
     */
    private static final StreamCodec<ByteBuf, List<Integer>> INTS =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());

    /**
     * The buffer must be a RegistryFriendlyByteBuf because the item stack codec reads registry
     * data. The optional stack codec accepts an empty stack, so an empty icon survives the round
     * trip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PotionSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), PotionSyncPayload::icons,
            STRINGS, PotionSyncPayload::names,
            STRINGS, PotionSyncPayload::details,
            INTS, PotionSyncPayload::remaining,
            INTS, PotionSyncPayload::totals,
            PotionSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
