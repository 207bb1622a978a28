/*
 * Carries one market action under the craftfall:market_action id: an action number plus a listing
 * id, slot, price, and the expected item string and count, six fields in declaration order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A market action with its listing id, slot, price and the expected item and count.
 */
public record MarketActionPayload(int action, long listingId, int slot, long price,
                                   String expectItem, int expectCount) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MarketActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "market_action"));

    /**
     * Listing id and price go as VAR_LONG, while action, slot and count go as VAR_INT; a price of
     * 250 takes two bytes. The codec sends every field whatever the action, so a field an action
     * leaves unused still takes at least one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MarketActionPayload::action,
            ByteBufCodecs.VAR_LONG, MarketActionPayload::listingId,
            ByteBufCodecs.VAR_INT, MarketActionPayload::slot,
            ByteBufCodecs.VAR_LONG, MarketActionPayload::price,
            ByteBufCodecs.STRING_UTF8, MarketActionPayload::expectItem,
            ByteBufCodecs.VAR_INT, MarketActionPayload::expectCount,
            MarketActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
