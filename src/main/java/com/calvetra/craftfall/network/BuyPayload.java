/*
 * Requests the purchase of one merchant offer, naming it only by its position as a variable-length
 * int under the craftfall:merchant_buy id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Merchant purchase of the offer at the given index. */
public record BuyPayload(int index) implements CustomPacketPayload {

    public static final Type<BuyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "merchant_buy"));

    /**
     * Any int, including a negative one, decodes as sent, because the codec does no range check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BuyPayload::index,
            BuyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
