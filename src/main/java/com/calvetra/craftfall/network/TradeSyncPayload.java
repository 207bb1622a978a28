/*
 * Pushes the full trade screen state to the client: the incoming list, the item stacks in both
 * offers, a list of long metadata, and the partner and online name lists. STREAM_CODEC encodes
 * these six fields in component order. The item stacks need registry access, which is why the
 * codec works on RegistryFriendlyByteBuf.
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

/**
 * Server→client sync of the whole trade state: the incoming list, both offers' stacks, metadata, partner and online names.
 */
public record TradeSyncPayload(List<String> incoming, List<ItemStack> myOffer, List<ItemStack> theirOffer,
        List<Long> meta, List<String> partner, List<String> online) implements CustomPacketPayload {

    public static final Type<TradeSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "trade_sync"));
    /**
     * Typed on plain ByteBuf because strings need no registry access; composite accepts it here
     * because a RegistryFriendlyByteBuf is a ByteBuf.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRINGS = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeSyncPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, TradeSyncPayload::incoming,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), TradeSyncPayload::myOffer,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), TradeSyncPayload::theirOffer,
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), TradeSyncPayload::meta,
            STRINGS, TradeSyncPayload::partner,
            STRINGS, TradeSyncPayload::online,
            TradeSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
