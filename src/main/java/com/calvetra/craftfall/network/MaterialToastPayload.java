/*
 * Pairs one item id string with an int amount; the composite codec writes the string, then the
 * VarInt amount, and rebuilds the record in the same order on decode.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MaterialToastPayload(String itemId, int amount) implements CustomPacketPayload {
    public static final Type<MaterialToastPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "material_toast"));
    /**
     * Field order here is the wire order, so swapping the two entries changes the byte layout both
     * sides must share.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MaterialToastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MaterialToastPayload::itemId,
            ByteBufCodecs.VAR_INT, MaterialToastPayload::amount,
            MaterialToastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
