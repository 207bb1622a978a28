/*
 * Holds prestige shop listings as parallel id and price lists, plus the current prestige total, a
 * batch number and the minutes left. The codec writes the fields in declaration order and decodes
 * them in the same order, so reordering either side breaks compatibility with the other end.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PrestigeShopPayload(
        List<String> ids,
        List<Integer> prices,
        long prestige,
        int batch,
        int minutesLeft
) implements CustomPacketPayload {
    public static final Type<PrestigeShopPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "prestige_shop"));

    /**
     * Prestige uses VAR_LONG so totals beyond the int range fit; a value of 200 takes two bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrestigeShopPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PrestigeShopPayload::ids,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), PrestigeShopPayload::prices,
            ByteBufCodecs.VAR_LONG, PrestigeShopPayload::prestige,
            ByteBufCodecs.VAR_INT, PrestigeShopPayload::batch,
            ByteBufCodecs.VAR_INT, PrestigeShopPayload::minutesLeft,
            PrestigeShopPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
