/*
 * Carries the market feed under the craftfall:market_sync id as six parallel lists: listing ids,
 * item stacks, prices, sellers, mine values and meta values. One shared VAR_LONG list codec serves
 * ids, prices and meta, and STREAM_CODEC writes all six lists in declaration order.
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

/** Market feed: listing ids, item stacks, prices, seller names, "mine" values and meta values. */
public record MarketSyncPayload(List<Long> ids, List<ItemStack> stacks,
                                 List<Long> prices, List<String> sellers,
                                 List<Integer> mine, List<Long> meta) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MarketSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "market_sync"));

    private static final StreamCodec<ByteBuf, List<Long>> LONGS =
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list());

    /**
     * Stacks use OPTIONAL_STREAM_CODEC, which accepts empty stacks and writes them as a zero
     * count, where ItemStack.STREAM_CODEC would refuse them. Encoding stacks needs registry
     * access, which is why this codec is bound to RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketSyncPayload> STREAM_CODEC = StreamCodec.composite(
            LONGS, MarketSyncPayload::ids,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()),
            MarketSyncPayload::stacks,
            LONGS, MarketSyncPayload::prices,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), MarketSyncPayload::sellers,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), MarketSyncPayload::mine,
            LONGS, MarketSyncPayload::meta,
            MarketSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
