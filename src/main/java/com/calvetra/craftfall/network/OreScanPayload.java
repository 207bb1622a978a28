/*
 * Carries one ore id string as its whole body, tagged with its own TYPE id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OreScanPayload(String oreId) implements CustomPacketPayload {
    public static final Type<OreScanPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "ore_scan"));
    /**
     * The id is encoded as a VarInt byte length plus UTF-8 bytes, so a null id cannot be written
     * and ids beyond 32767 characters fail.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OreScanPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OreScanPayload::oreId,
            OreScanPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
