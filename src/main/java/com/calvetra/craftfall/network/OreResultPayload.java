/*
 * Pairs an ore id string with an int distance; the composite codec writes the string first and the
 * VarInt second.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OreResultPayload(String oreId, int distance) implements CustomPacketPayload {
    public static final Type<OreResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "ore_result"));
    /**
     * The distance is not range-checked: 0 to 127 fits in one byte, larger values grow to at most
     * five bytes, and negatives always take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OreResultPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OreResultPayload::oreId,
            ByteBufCodecs.VAR_INT, OreResultPayload::distance,
            OreResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
