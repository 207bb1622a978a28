/*
 * Carries one id string as its entire body, under its own TYPE id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlateUpgradeBuyPayload(String id) implements CustomPacketPayload {
    public static final Type<PlateUpgradeBuyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "plate_upgrade_buy"));
    /**
     * The composite call pairs the UTF-8 string codec with the id accessor and rebuilds the record
     * through its constructor. The string must be non-null and within the library's
     * 32767-character limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlateUpgradeBuyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PlateUpgradeBuyPayload::id, PlateUpgradeBuyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
